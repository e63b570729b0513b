/*
 * Sets a joystick's knob colour; for any other view type, the cast throws.
 */
package com.mirinor.android.touch

import android.view.View

internal class KnobColorChange(private val view: View) : (Int) -> Unit {
    override fun invoke(color: Int) {
        (view as TouchJoystickView).knobColor = color
    }
}
