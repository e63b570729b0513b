package com.mirinor.android

import android.app.Activity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.ByteBuffer
import java.util.zip.CRC32

/** A good save: 2,867,200 bytes, "RKSD", CRC32 of [0, 0x27FFC) big-endian at 0x27FFC. */
fun goodSave(fill: Byte = 7): ByteArray {
    val bytes = ByteArray(2_867_200) { fill }
    "RKSD".toByteArray().copyInto(bytes)
    val crc = CRC32().apply { update(bytes, 0, 0x27FFC) }.value
    ByteBuffer.wrap(bytes).putInt(0x27FFC, crc.toInt())
    return bytes
}

@RunWith(RobolectricTestRunner::class)
class SaveDataTest {
    @Test
    fun validateChecksSizeHeaderAndChecksum() {
        assertEquals(
            "that isn't a Mario Kart Wii save (rksys.dat is 2867200 bytes, this file is 10)",
            SaveData.validate(ByteArray(10)),
        )
        val noHeader = goodSave().also { it[0] = 'X'.code.toByte() }
        assertEquals("that isn't a Mario Kart Wii save (no RKSD header)", SaveData.validate(noHeader))
        val damaged = goodSave().also { it[100] = 1 }
        assertEquals("the save is damaged (its checksum doesn't match)", SaveData.validate(damaged))
        assertNull(SaveData.validate(goodSave()))
    }

    @Test
    fun writeImportKeepsTheOldSaveAsBackup() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val save = File(activity.filesDir, SaveData.Game.RetroRewind.relativePath)
        save.parentFile!!.mkdirs()
        save.writeBytes(goodSave(1))
        SaveData.writeImport(activity, SaveData.Game.RetroRewind, goodSave(2))
        assertArrayEquals(goodSave(2), save.readBytes())
        assertArrayEquals(goodSave(1), File(save.parentFile, "rksys.dat.bak").readBytes())
    }
}
