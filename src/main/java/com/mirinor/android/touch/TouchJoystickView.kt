package com.mirinor.android.touch

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.mirinor.android.ui.DriftUi

/** The steering stick: a base ring and a knob at ([knobX], [knobY]), each in -1..1. */
class TouchJoystickView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var baseColor by redrawing(DriftUi.ROW_STRONG)
    var outlineColor by redrawing(DriftUi.TEXT)
    var knobColor by redrawing(DriftUi.ACCENT)

    var knobX = 0f
        private set
    var knobY = 0f
        private set

    fun moveKnob(x: Float, y: Float) {
        knobX = x
        knobY = y
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val r = drawDisc(this, canvas, paint, baseColor, outlineColor)
        paint.color = knobColor
        // The knob travels up to 60% of the radius; up is +y for the game, so it is drawn mirrored.
        canvas.drawCircle(r + knobX * r * 0.6f, r - knobY * r * 0.6f, r * 0.4f, paint)
    }
}
