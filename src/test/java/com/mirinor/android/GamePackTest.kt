package com.mirinor.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GamePackTest {
    private val context = RuntimeEnvironment.getApplication()
    private val toolkit = GamePack.expectedToolkitId(context)!!
    private fun pack(name: String, toolkit: String, vararg libraries: String) =
        makePack(File(context.cacheDir, name), toolkit, *libraries)

    @Test
    fun matchingPackIsReadyAndRetroRewindFollowsItsLibrary() {
        assertEquals(GamePack.State.Missing, GamePack.state(context))
        assertNull(GamePack.import(context, pack("base.zip", toolkit, "libWiiCompiled.so")) {})
        assertEquals(GamePack.State.Ready, GamePack.state(context))
        assertFalse(GamePack.hasRetroRewind(context))
        assertNull(GamePack.import(context, pack("rr.zip", toolkit, "libWiiCompiled.so", "libGameCombined.so")) {})
        assertTrue(GamePack.hasRetroRewind(context))
    }

    @Test
    fun packForAnotherToolkitIsRefusedAndTheInstalledOneStays() {
        assertNull(GamePack.import(context, pack("rr.zip", toolkit, "libWiiCompiled.so", "libGameCombined.so")) {})
        val error = GamePack.import(context, pack("old.zip", "other-toolkit", "libWiiCompiled.so")) {}
        assertTrue(error!!, error.startsWith("this game pack was made for MiriNor 0.9."))
        assertEquals(GamePack.State.Ready, GamePack.state(context))
        assertTrue(GamePack.hasRetroRewind(context))
    }

    @Test
    fun zipWithoutManifestIsNoGamePack() {
        val zip = File(context.cacheDir, "plain.zip")
        java.util.zip.ZipOutputStream(zip.outputStream()).use { it.putNextEntry(java.util.zip.ZipEntry("libWiiCompiled.so")) }
        val error = GamePack.import(context, android.net.Uri.fromFile(zip)) {}
        assertTrue(error!!, error.startsWith("that isn't a MiriNor game pack"))
        assertEquals(GamePack.State.Missing, GamePack.state(context))
    }
}
