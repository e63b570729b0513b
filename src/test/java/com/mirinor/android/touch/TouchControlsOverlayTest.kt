/*
 * Drives TouchControlsOverlay in a bare Activity while the shadow records bridge calls. It checks
 * input in play and edit mode, hex colour entry, saving and restoring layouts, and clipboard
 * import. Controls are looked up by their SPECS position, and editor sheets are read from the
 * latest dialog.
 */
package com.mirinor.android.touch

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.mirinor.android.all
import com.mirinor.android.findText
import com.mirinor.android.idle
import com.mirinor.android.sheet
import com.mirinor.android.tap
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTouchInputBridge::class], instrumentedPackages = ["com.mirinor.android.touch"])
class TouchControlsOverlayTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private lateinit var overlay: TouchControlsOverlay

    /**
     * Replacing the content view drops the previous overlay; idling lets layout run so controls
     * have real sizes and positions.
     */
    private fun newOverlay() = TouchControlsOverlay(activity).also {
        overlay = it
        activity.setContentView(it)
        idle()
    }
    /**
     * Assumes the overlay adds its children in SPECS order, so the index of the matching id is
     * also the child index.
     */
    private fun control(id: String, o: TouchControlsOverlay = overlay) = o.getChildAt(TouchControlsOverlay.SPECS.indexOfFirst { it.id == id })
    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    private fun tapControl(view: View) {
        touch(view, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(view, MotionEvent.ACTION_UP, 10f, 10f)
        idle()
    }
    private fun drag(view: View) {
        touch(view, MotionEvent.ACTION_DOWN, 10f, 10f)
        // Moves 50 px right and 80 px down from the press point.
        touch(view, MotionEvent.ACTION_MOVE, 60f, 90f)
        touch(view, MotionEvent.ACTION_UP, 60f, 90f)
    }
    private fun enterHex(field: EditText, text: String) {
        field.setText(text)
        // Robolectric moves no focus here, so the listener is called directly; the editor takes
        // hex text when a field loses focus.
        field.onFocusChangeListener.onFocusChange(field, false)
    }

    @Before
    fun setUp() {
        // The shadow's list is static, so calls from an earlier test would otherwise leak in.
        ShadowTouchInputBridge.calls.clear()
        newOverlay()
    }

    @Test
    fun buttonsAndStickReachTheBridgeOutsideEditModeOnly() {
        tapControl(control("a"))
        tapControl(control("trick"))
        val stick = control("stick")
        // Pressing at the right edge and half height gives full right deflection, x 1.0 and y 0.0;
        // releasing anywhere recentres to 0,0.
        touch(stick, MotionEvent.ACTION_DOWN, stick.width.toFloat(), stick.height / 2f)
        touch(stick, MotionEvent.ACTION_UP, 0f, 0f)
        // Button a reaches the bridge as button 0, pressed and then released.
        assertEquals(listOf("button 0 true", "button 0 false", "trick", "stick 1.0 0.0", "stick 0.0 0.0"), ShadowTouchInputBridge.calls)
        ShadowTouchInputBridge.calls.clear()
        // In edit mode taps and drags edit or move controls, so nothing may reach the bridge.
        overlay.setEditMode(true)
        tapControl(control("b"))
        drag(stick)
        assertEquals(emptyList<String>(), ShadowTouchInputBridge.calls)
    }

    @Test
    fun editorApplyStoresTheLookAndCancelStoresNothing() {
        overlay.setEditMode(true)
        val a = control("a") as TouchButtonView
        tapControl(a)
        enterHex(sheet().all<EditText>()[0], "FF112233")
        sheet().tap("Cancel")
        assertFalse(overlay.prefs.contains(overlay.key("a", "fillColor")))
        assertNotEquals(0xFF112233.toInt(), a.fillColor)

        tapControl(a)
        // Tapping Show switches the button's visibility setting, so the reloaded button is GONE.
        sheet().tap("Show")
        enterHex(sheet().all<EditText>()[0], "FF112233")
        sheet().tap("Apply")
        // A fresh overlay reads the stored look back, which shows that Apply persisted it.
        val again = control("a", newOverlay()) as TouchButtonView
        assertEquals(0xFF112233.toInt(), again.fillColor)
        assertEquals(View.GONE, again.visibility)
    }

    @Test
    fun hexEntrySetsTheColourAndABadOneIsPutBack() {
        overlay.setEditMode(true)
        val stick = control("stick") as TouchJoystickView
        tapControl(stick)
        val knobField = sheet().all<EditText>()[2]
        // Six digits with a hash become opaque FF00FF00, written back as eight upper-case digits.
        enterHex(knobField, "#00ff00")
        assertEquals(0xFF00FF00.toInt(), stick.knobColor)
        assertEquals("FF00FF00", knobField.text.toString())
        // Five digits are rejected, and the field shows the last accepted value again.
        enterHex(knobField, "12345")
        assertEquals("FF00FF00", knobField.text.toString())
        // An alpha of 0x05 is stored as 0x1A, so very low alphas are not kept as typed.
        enterHex(knobField, "05FF0000")
        assertEquals(0x1AFF0000, stick.knobColor)
    }

    @Test
    fun savedLayoutSurvivesResetAndComesBackWhenApplied() {
        overlay.setEditMode(true)
        val b = control("b")
        val start = b.x
        drag(b)
        val moved = b.x
        // The control follows the 50 px horizontal drag, within half a pixel.
        assertEquals(start + 50f, moved, 0.5f)
        overlay.tap("Save layout")
        sheet().all<EditText>()[0].setText("Mine")
        sheet().tap("Save")
        overlay.tap("Reset")
        sheet().tap("Reset")
        assertEquals(start, b.x, 0.5f)
        overlay.tap("Layouts")
        sheet().tap("Mine")
        assertEquals(moved, b.x, 0.5f)
    }

    @Test
    fun clipboardImportWithBlankNameSavesImportedLayout() {
        val clipboard = activity.getSystemService(ClipboardManager::class.java)!!
        overlay.setEditMode(true)
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "not a layout"))
        overlay.tap("Layouts")
        sheet().tap("Import from clipboard")
        // Non-layout text gets this message sheet.
        assertTrue(sheet().findText("The clipboard holds no touch layout.") != null)

        // Keys pair a control id with a property: a hidden, and a at scale 1.5.
        val layout = JSONObject().put("a.enabled", false).put("a.scale", 1.5)
        clipboard.setPrimaryClip(ClipData.newPlainText("layout", layout.toString()))
        overlay.tap("Layouts")
        sheet().tap("Import from clipboard")
        // The name field stays blank, so the layout is stored in touch_layouts under the default
        // name Imported layout.
        sheet().tap("Import")
        overlay.setEditMode(false)
        assertEquals(View.GONE, control("a").visibility)
        assertEquals(1.5f, control("a").scaleX)
        assertTrue(activity.getSharedPreferences("touch_layouts", 0).contains("Imported layout"))
    }
}
