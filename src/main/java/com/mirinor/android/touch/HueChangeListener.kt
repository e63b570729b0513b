/*
 * Hue slider callback. It writes the hue into slot 0 of the HSV array it was given, leaving
 * saturation and value as they are. It then retints the saturation/value square and has the
 * overlay rebuild the preview and hex text.
 */
package com.mirinor.android.touch

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.EditText

import kotlin.jvm.internal.Ref

internal class HueChangeListener(
    private val hsv: FloatArray,
    private val svPicker: SaturationValuePickerView,
    private val preview: View,
    private val swatchShape: GradientDrawable,
    private val syncingHexField: Ref.BooleanRef,
    private val hexField: EditText,
    private val onPick: (Int) -> Unit,
    private val alpha: Ref.IntRef,
    private val overlay: TouchControlsOverlay,
) : (Float) -> Unit {
    override fun invoke(hue: Float) {
        hsv[0] = hue
        svPicker.setHue(hue)
        // This comes last, so the refresh sees both the new hue and the updated square.
        overlay.refreshPreview(preview, swatchShape, syncingHexField, hexField, onPick, alpha, hsv)
    }
}
