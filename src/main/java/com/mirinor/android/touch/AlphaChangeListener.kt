/*
 * Slider callback that turns a 0..1 fraction into the shared alpha ref and then has the overlay
 * redraw the colour preview and hex field from it.
 */
package com.mirinor.android.touch

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.EditText

import kotlin.jvm.internal.Ref

internal class AlphaChangeListener(
    private val alpha: Ref.IntRef,
    private val preview: View,
    private val swatchShape: GradientDrawable,
    private val syncingHexField: Ref.BooleanRef,
    private val hexField: EditText,
    private val onPick: (Int) -> Unit,
    private val hsv: FloatArray,
    private val overlay: TouchControlsOverlay,
) : (Float) -> Unit {
    /**
     * The fraction is truncated, then clamped: 0.05 gives 12, raised to 26; 1.0 gives 255.
     */
    override fun invoke(fraction: Float) {
        // Keep a minimum alpha so the colour never becomes fully transparent
        alpha.element = (fraction * 255).toInt().coerceIn(0x1A, 0xFF)
        // This runs after the alpha write, so the refresh reads the new value.
        overlay.refreshPreview(preview, swatchShape, syncingHexField, hexField, onPick, alpha, hsv)
    }
}
