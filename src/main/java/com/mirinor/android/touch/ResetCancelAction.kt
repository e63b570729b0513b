/*
 * Only dismisses the sheet, so the layout is not reset.
 */
package com.mirinor.android.touch

import com.mirinor.android.ui.DriftSheet

internal class ResetCancelAction(private val sheet: DriftSheet) : () -> Unit {
    override fun invoke() = sheet.dismiss()
}
