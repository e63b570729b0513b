/*
 * Focus listener for the hex colour field that forwards every focus change to the overlay's
 * onHexFocusChanged. It passes along the picker state it was built with: the HSV array, alpha ref,
 * sync flag, picker views, preview and pick callback. The listener holds no logic of its own.
 */
package com.mirinor.android.touch

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.EditText

import kotlin.jvm.internal.Ref

internal class HexFieldFocusListener(
    private val syncingHexField: Ref.BooleanRef,
    private val hexField: EditText,
    private val hsv: FloatArray,
    private val svPicker: SaturationValuePickerView,
    private val hueSlider: HueSliderView,
    private val preview: View,
    private val swatchShape: GradientDrawable,
    private val onPick: (Int) -> Unit,
    private val alpha: Ref.IntRef,
    private val overlay: TouchControlsOverlay,
) : View.OnFocusChangeListener {
    /**
     * The focused view and flag are passed last, after the captured picker state.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) = overlay.onHexFocusChanged(
        syncingHexField, hexField, hsv, svPicker, hueSlider, preview, swatchShape, onPick, alpha, view, hasFocus,
    )
}
