/*
 * Applies the control editor's choices to one control view and persists them. Visibility and look
 * are set on the view first. The enabled flag, scale, opacity and colours then go to the overlay's
 * preferences under per-control keys. The position is saved last through saveTransform.
 */
package com.mirinor.android.touch

import android.view.View

import kotlin.jvm.internal.Ref

internal class ControlEditorApplyAction(
    private val view: View,
    private val visible: Ref.BooleanRef,
    private val overlay: TouchControlsOverlay,
    private val spec: ControlSpec,
    private val opacity: Ref.FloatRef,
) : () -> Unit {
    override fun invoke() {
        view.visibility = if (visible.element) View.VISIBLE else View.GONE
        applyLook(view, visible, opacity)
        // Scale is read from scaleX only, so a single uniform value is stored.
        val editor = overlay.prefs.edit()
            .putBoolean(overlay.key(spec.id, "enabled"), visible.element)
            .putFloat(overlay.key(spec.id, "scale"), view.scaleX)
            .putFloat(overlay.key(spec.id, "opacity"), opacity.element)
        // A joystick stores its base colour under the same fillColor key that a button uses. Other
        // view types save no colours.
        when (view) {
            is TouchButtonView -> editor
                .putInt(overlay.key(spec.id, "fillColor"), view.fillColor)
                .putInt(overlay.key(spec.id, "outlineColor"), view.outlineColor)
            is TouchJoystickView -> editor
                .putInt(overlay.key(spec.id, "fillColor"), view.baseColor)
                .putInt(overlay.key(spec.id, "outlineColor"), view.outlineColor)
                .putInt(overlay.key(spec.id, "knobColor"), view.knobColor)
        }
        // The enabled, scale, opacity and colour values are only committed here, after the colour
        // branch has added its entries.
        editor.apply()
        overlay.saveTransform(spec.id, view)
        // Hidden controls stay visible while editing so they can still be selected
        if (!visible.element && overlay.editMode) view.visibility = View.VISIBLE
    }
}
