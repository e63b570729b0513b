package com.mirinor.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import com.mirinor.android.touch.TouchButtonView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun MainActivity.pick(file: File) {
        val request = shadowOf(this).nextStartedActivityForResult.intent
        shadowOf(this).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    @Test
    fun importedPackOpensTheGameWhoseControlsReachTheLibrary() {
        val main = launch()
        main.window.decorView.tap("Mario Kart Wii")
        sheet().tap("Import game pack")
        val pack = File(main.cacheDir, "picked.zip")
        makePack(pack, GamePack.expectedToolkitId(main)!!, "libWiiCompiled.so")
        main.pick(pack)
        waitUntil { main.window.decorView.findText("The game pack is installed.") != null }
        assertEquals("Ready", main.window.decorView.texts()[1])
        main.window.decorView.tap("Mario Kart Wii")
        val game = Robolectric.buildActivity(GameActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertFalse(game.isFinishing)
        // Reaches the stand-in library's nativeSetButton; an unloaded library would throw UnsatisfiedLinkError.
        game.window.decorView.all<TouchButtonView>()[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
    }

    @Test
    fun saveDataGoesOutAndComesInThroughThePickers() {
        val main = launch()
        val save = File(main.filesDir, SaveData.Game.MarioKartWii.relativePath)
        save.parentFile!!.mkdirs()
        save.writeBytes(goodSave(1))
        main.window.decorView.tap("Save data")
        sheet().tap("Export")
        val copy = File(main.cacheDir, "copy.dat")
        main.pick(copy)
        assertArrayEquals(goodSave(1), copy.readBytes())
        main.window.decorView.tap("Save data")
        sheet().tap("Import")
        main.pick(File(main.cacheDir, "other.dat").apply { writeBytes(goodSave(2)) })
        sheet().tap("Replace")
        assertArrayEquals(goodSave(2), save.readBytes())
    }

    @Test
    fun languagePickedInSettingsIsSavedAndTranslatesTheLauncher() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().window.decorView.tap("Settings")
        sheet().tap("Français")
        assertEquals("fr", I18n.savedChoice(controller.get()))
        val launcher = controller.get().window.decorView
        assertEquals("Paramètres", launcher.texts().last())
    }
}
