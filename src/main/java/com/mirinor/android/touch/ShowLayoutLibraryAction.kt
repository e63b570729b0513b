/*
 * Action that opens the overlay's saved-layout library through showLayoutLibrary.
 */
package com.mirinor.android.touch

internal class ShowLayoutLibraryAction(private val overlay: TouchControlsOverlay) : () -> Unit {
    override fun invoke() = overlay.showLayoutLibrary()
}
