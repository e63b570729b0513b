package com.mirinor.android.touch

/**
 * One touch control and its default place: centre at ([x], [y]) as fractions of the overlay,
 * [sizeDp] across. [button] is the code sent to the game; null for the stick and for Trick.
 */
data class ControlSpec(
    val id: String,
    val name: String,
    val button: Int?,
    val x: Float,
    val y: Float,
    val sizeDp: Float,
)
