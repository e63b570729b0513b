package com.mirinor.android.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * An on/off pill: the track turns to the accent colour when on and the knob
 * sits at that end.
 */
class PillSwitch(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var isOn: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()

        paint.color = if (isOn) DriftUi.ACCENT else DriftUi.TRACK_OFF
        // A corner radius of half the height makes both ends full semicircles.
        canvas.drawRoundRect(0f, 0f, w, h, h / 2f, h / 2f, paint)

        paint.color = if (isOn) Color.WHITE else DriftUi.KNOB_OFF
        val radius = h / 2f
        // The centre sits one radius from either end; at 74% of that radius the knob leaves a rim
        // of track around it.
        val cx = if (isOn) w - radius else radius
        canvas.drawCircle(cx, h / 2f, radius * 0.74f, paint)
    }
}
