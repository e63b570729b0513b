/*
 * Action that opens the overlay's save-layout prompt through promptSaveLayout.
 */
package com.mirinor.android.touch

internal class PromptSaveLayoutAction(private val overlay: TouchControlsOverlay) : () -> Unit {
    override fun invoke() = overlay.promptSaveLayout()
}
