/*
 * Action that leaves edit mode by calling setEditMode(false) on the overlay.
 */
package com.mirinor.android.touch

internal class EditModeOffAction(private val overlay: TouchControlsOverlay) : () -> Unit {
    override fun invoke() = overlay.setEditMode(false)
}
