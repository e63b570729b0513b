/*
 * Dismisses the given sheet and has no other effect.
 */
package com.mirinor.android.touch

import com.mirinor.android.ui.DriftSheet

internal class EditorDismissAction(private val sheet: DriftSheet) : () -> Unit {
    override fun invoke() = sheet.dismiss()
}
