/*
 * Confirming dismisses the sheet first and then calls the overlay's resetLayout.
 */
package com.mirinor.android.touch

import com.mirinor.android.ui.DriftSheet

internal class ResetConfirmAction(
    private val sheet: DriftSheet,
    private val overlay: TouchControlsOverlay,
) : () -> Unit {
    override fun invoke() {
        sheet.dismiss()
        overlay.resetLayout()
    }
}
