/*
 * Called with whether the control moved. If it moved, its transform is saved; otherwise the
 * control editor opens for it.
 */
package com.mirinor.android.touch

import android.view.View

internal class EditEndHandler(
    private val overlay: TouchControlsOverlay,
    private val spec: ControlSpec,
    private val view: View,
) : (Boolean) -> Unit {
    override fun invoke(moved: Boolean) {
        if (moved) overlay.saveTransform(spec.id, view) else overlay.showControlEditor(spec, view)
    }
}
