package com.mirinor.android

import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.VibratorManager
import com.mirinor.android.touch.ShadowTouchInputBridge
import com.mirinor.android.touch.TouchControlsOverlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {
    @Test
    fun verticalModeGivesAPortraitGameScreen() {
        val main = launch()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, startGame(main).get().requestedOrientation)
        main.window.decorView.tap("Settings")
        sheet().tap("Play in portrait")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, startGame(main).get().requestedOrientation)
    }

    @Test
    @Config(shadows = [ShadowTouchInputBridge::class], instrumentedPackages = ["com.mirinor.android.touch"])
    fun tiltWheelPublishesMotionAndAShakeSendsATrick() {
        val sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).addSensor(accelerometer)
        val main = launch()
        main.window.decorView.tap("Settings")
        sheet().tap("Tilt")
        startGame(main)
        ShadowTouchInputBridge.calls.clear()
        fun sample(ms: Long, z: Float) = shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(ms * 1_000_000)
                .setValues(floatArrayOf(0f, SensorManager.GRAVITY_EARTH, z)).build(),
        )
        sample(1000, 0f)
        sample(1010, 0f)
        assertEquals(listOf("motion"), ShadowTouchInputBridge.calls)
        sample(1020, SensorManager.GRAVITY_EARTH)
        assertEquals(listOf("motion", "trick", "motion"), ShadowTouchInputBridge.calls)
    }

    @Test
    fun rumbleVibratesWhileTheGameIsResumedAndStopsWhenItPauses() {
        val game = startGame()
        val vibrator = shadowOf(game.get().getSystemService(VibratorManager::class.java)!!.defaultVibrator)
        DeviceRumble.setStrength(60)
        waitUntil { vibrator.isVibrating }
        game.pause()
        waitUntil { !vibrator.isVibrating }
    }

    @Test
    fun pauseSheetTurnsOnTouchControlEditing() {
        val game = startGame().get()
        @Suppress("DEPRECATION") game.onBackPressed()
        sheet().tap("Edit touch controls")
        assertTrue(game.window.decorView.all<TouchControlsOverlay>().single().editMode)
    }
}
