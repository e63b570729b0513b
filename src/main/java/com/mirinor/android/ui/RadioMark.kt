package com.mirinor.android.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.LinearLayout

/**
 * The radio dot. A bare View so the ring, dot size and stroke are set in pixels in
 * one place.
 */
class RadioMark(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var picked: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    init {
        val size = DriftUi.dp(context, 24f)
        // Drawing uses width for both centre coordinates, so the view must stay square.
        layoutParams = LinearLayout.LayoutParams(size, size)
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val stroke = DriftUi.dp(context, 2f).toFloat()

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.color = if (picked) DriftUi.ACCENT else DriftUi.MUTED
        // The stroke is centred on the circle, so this radius keeps the ring inside the view: 48px
        // wide with a 4px stroke gives radius 20 and outer edge 22.
        canvas.drawCircle(cx, cx, cx - stroke, paint)

        if (picked) {
            paint.style = Paint.Style.FILL
            canvas.drawCircle(cx, cx, cx * 0.5f, paint)
        }
    }
}
