/*
 * Confirms an import: saves the JSON layout under the typed name, applies it to the overlay, then
 * closes the sheet.
 */
package com.mirinor.android.touch

import android.widget.EditText

import com.mirinor.android.ui.DriftSheet

import org.json.JSONObject

internal class ImportNameConfirmAction(
    private val input: EditText,
    private val overlay: TouchControlsOverlay,
    private val json: JSONObject,
    private val sheet: DriftSheet,
) : () -> Unit {
    override fun invoke() {
        // Blank or whitespace-only input falls back to the default name.
        val name = input.text.toString().trim().ifEmpty { "Imported layout" }
        overlay.saveNamedLayout(name, json)
        overlay.applyLayoutJson(json)
        sheet.dismiss()
    }
}
