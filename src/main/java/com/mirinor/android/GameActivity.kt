package com.mirinor.android

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.mirinor.android.touch.TouchControlsOverlay
import com.mirinor.android.ui.DriftSheet
import com.mirinor.android.ui.DriftUi

/** The game screen: loads the game library and lays the touch controls over the game. */
class GameActivity : Activity() {
    private lateinit var overlay: TouchControlsOverlay
    private var wheel: WiiWheelMode? = null
    private var thermal: ThermalMonitor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = if (VerticalMode.isEnabled(this)) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        val library = if (intent.getBooleanExtra(EXTRA_RETRO_REWIND, false)) GamePack.RETRO_REWIND_LIBRARY else GamePack.BASE_LIBRARY
        val loaded = runCatching {
            if (GamePack.state(this) == GamePack.State.Ready) System.load(GamePack.library(this, library).path)
            else System.loadLibrary(library.removePrefix("lib").removeSuffix(".so"))
        }
        loaded.exceptionOrNull()?.let { error ->
            val sheet = DriftSheet(this, "The game couldn't start", error.message ?: library)
            sheet.buttons(DriftUi.button(this, "OK", DriftUi.Style.PRIMARY) { sheet.dismiss() })
            sheet.onDismiss { finish() }
            return sheet.show()
        }
        val root = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        overlay = TouchControlsOverlay(this)
        root.addView(overlay, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val headroom = TextView(this).apply {
            textSize = 11f
            setTextColor(DriftUi.MUTED)
        }
        root.addView(headroom, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END,
        ))
        setContentView(root)
        wheel = WiiWheelMode(this)
        DeviceRumble.attach(this)
        thermal = ThermalMonitor(this) { headroom.text = String.format(T("Thermal headroom %.2f"), it) }
    }

    override fun onResume() {
        super.onResume()
        wheel?.start()
        DeviceRumble.setPaused(false)
        thermal?.start()
    }

    override fun onPause() {
        wheel?.stop()
        DeviceRumble.setPaused(true)
        thermal?.stop()
        super.onPause()
    }

    @Deprecated("Back opens the pause sheet")
    override fun onBackPressed() {
        val sheet = DriftSheet(this, "Paused")
        sheet.action("Edit touch controls", "Move, resize and recolour the controls") {
            sheet.dismiss()
            overlay.setEditMode(true)
        }
        wheel?.takeIf { it.sessionMode != WiiWheelMode.MODE_OFF }?.let { wheel ->
            sheet.action("Recenter", "Hold the phone as you steer straight, then tap") {
                sheet.dismiss()
                wheel.recenter()
            }
        }
        sheet.action("Quit", "Back to the channels") {
            sheet.dismiss()
            finish()
        }
        sheet.show()
    }

    companion object {
        const val EXTRA_RETRO_REWIND = "retroRewind"
    }
}
