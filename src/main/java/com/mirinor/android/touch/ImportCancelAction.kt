/*
 * Only dismisses the sheet; the pending layout is neither saved nor applied.
 */
package com.mirinor.android.touch

import com.mirinor.android.ui.DriftSheet

internal class ImportCancelAction(private val sheet: DriftSheet) : () -> Unit {
    override fun invoke() = sheet.dismiss()
}
