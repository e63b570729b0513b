/*
 * Toggle callback that records the chosen visibility in the shared ref and restyles the view at
 * once. It writes no preferences itself.
 */
package com.mirinor.android.touch

import android.view.View

import kotlin.jvm.internal.Ref

internal class ControlVisibilityChange(
    private val visible: Ref.BooleanRef,
    private val view: View,
    private val opacity: Ref.FloatRef,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        visible.element = enabled
        applyLook(view, visible, opacity)
    }
}
