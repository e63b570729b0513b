/*
 * Only dismisses the sheet; no layout is saved.
 */
package com.mirinor.android.touch

import com.mirinor.android.ui.DriftSheet

internal class SaveCancelAction(private val sheet: DriftSheet) : () -> Unit {
    override fun invoke() = sheet.dismiss()
}
