/*
 * Starts a reset by asking the overlay to confirm it, rather than resetting directly.
 */
package com.mirinor.android.touch

internal class ResetLayoutAction(private val overlay: TouchControlsOverlay) : () -> Unit {
    override fun invoke() = overlay.confirmResetLayout()
}
