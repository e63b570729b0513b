/*
 * Callback for the saturation/value square. It stores both coordinates in slots 1 and 2 of the HSV
 * array it was given, keeping the hue in slot 0. It then has the overlay refresh the preview, hex
 * text and pick callback with the current alpha.
 */
package com.mirinor.android.touch

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.EditText

import kotlin.jvm.internal.Ref

internal class SaturationValueChangeListener(
    private val hsv: FloatArray,
    private val preview: View,
    private val swatchShape: GradientDrawable,
    private val syncingHexField: Ref.BooleanRef,
    private val hexField: EditText,
    private val onPick: (Int) -> Unit,
    private val alpha: Ref.IntRef,
    private val overlay: TouchControlsOverlay,
) : (Float, Float) -> Unit {
    override fun invoke(saturation: Float, value: Float) {
        hsv[1] = saturation
        hsv[2] = value
        // Both slots are written before the refresh, so the preview never mixes an old and a new
        // coordinate.
        overlay.refreshPreview(preview, swatchShape, syncingHexField, hexField, onPick, alpha, hsv)
    }
}
