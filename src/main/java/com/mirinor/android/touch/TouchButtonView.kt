package com.mirinor.android.touch

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.mirinor.android.ui.DriftUi
import kotlin.properties.Delegates

/** A round on-screen button: a filled disc with an outline and its label. */
class TouchButtonView(context: Context, private val label: String) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    var fillColor by redrawing(DriftUi.ROW_STRONG)
    var outlineColor by redrawing(DriftUi.TEXT)

    override fun onDraw(canvas: Canvas) {
        val r = drawDisc(this, canvas, paint, fillColor, outlineColor)
        paint.textSize = r * 0.5f
        canvas.drawText(label, r, r - (paint.ascent() + paint.descent()) / 2f, paint)
    }
}

/** A colour of [this] control that redraws it when set. */
internal fun View.redrawing(initial: Int) = Delegates.observable(initial) { _, _, _ -> invalidate() }

/** Draws a control's filled, outlined disc over the whole [view]; returns its radius. */
internal fun drawDisc(view: View, canvas: Canvas, paint: Paint, fill: Int, outline: Int): Float {
    val r = view.width / 2f
    val stroke = DriftUi.dp(view.context, 3f).toFloat()
    paint.style = Paint.Style.FILL
    paint.color = fill
    canvas.drawCircle(r, r, r - stroke, paint)
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = stroke
    paint.color = outline
    canvas.drawCircle(r, r, r - stroke, paint)
    paint.style = Paint.Style.FILL
    return r
}
