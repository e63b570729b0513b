/*
 * Formats a slider fraction as a truncated whole percent, so 0.456 shows 45%.
 */
package com.mirinor.android.touch

internal object ColorPickerPercentLabel : (Float) -> String {
    override fun invoke(fraction: Float): String = "${(fraction * 100).toInt()}%"
}
