/*
 * Saves the overlay's current layout JSON under the typed, trimmed name, then closes the sheet.
 */
package com.mirinor.android.touch

import android.widget.EditText

import com.mirinor.android.ui.DriftSheet

internal class SaveConfirmAction(
    private val input: EditText,
    private val overlay: TouchControlsOverlay,
    private val sheet: DriftSheet,
) : () -> Unit {
    override fun invoke() {
        val name = input.text.toString().trim()
        // A blank name does nothing and leaves the sheet open for another try.
        if (name.isNotEmpty()) {
            overlay.saveNamedLayout(name, overlay.currentLayoutJson())
            sheet.dismiss()
        }
    }
}
