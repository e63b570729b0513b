/*
 * Shows a fraction as a truncated whole percent, so 0.999 gives 99%.
 */
package com.mirinor.android.touch

internal object ControlEditorPercentLabel : (Float) -> String {
    override fun invoke(fraction: Float): String = "${(fraction * 100).toInt()}%"
}
