/*
 * Flips the picker between VISIBLE and GONE; a picker that is INVISIBLE becomes VISIBLE.
 */
package com.mirinor.android.touch

import android.view.View
import android.widget.LinearLayout

internal class PickerToggleAction(private val picker: LinearLayout) : () -> Unit {
    override fun invoke() { picker.visibility = if (picker.visibility == View.VISIBLE) View.GONE else View.VISIBLE }
}
