/*
 * Paints a two-tone checkerboard that drifts diagonally. It tiles a small bitmap with a repeating
 * shader and moves that shader's local matrix. The first draw starts a self-scheduled tick, which
 * adds elapsed time times the speed to offsetPx, invalidates the drawable and reschedules itself
 * every 32 ms.
 */
package com.mirinor.android

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.SystemClock

internal class ScrollingCheckerboardDrawable(context: Context) : Drawable() {
    companion object {
        /**
         * At 0.006 px/ms, the board moves 6 px per second, or about 0.19 px per 32 ms tick.
         */
        private const val SPEED_PX_PER_MS = 0.006f
        private const val FRAME_INTERVAL_MS = 32L
    }

    /**
     * Each square is 28dp. For example, at density 3.0 it is 84 px. The size never drops below 8
     * px.
     */
    private val tilePx = (28f * context.resources.displayMetrics.density).toInt().coerceAtLeast(8)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val localMatrix = Matrix()
    private var offsetPx = 0f
    private var started = false
    private var lastFrameUptimeMs = SystemClock.uptimeMillis()

    private val shader: BitmapShader = run {
        // The bitmap is a 2x2 block of squares, light at top-left and bottom-right and dark
        // elsewhere. REPEAT tiling turns it into an endless board.
        val size = tilePx * 2
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val bitmapCanvas = Canvas(bitmap)
        val lightPaint = Paint().apply { color = Color.rgb(0x3A, 0x3A, 0x3A) }
        val darkPaint = Paint().apply { color = Color.rgb(0x22, 0x22, 0x22) }
        val tile = tilePx.toFloat()
        val full = size.toFloat()
        bitmapCanvas.drawRect(0f, 0f, tile, tile, lightPaint)
        bitmapCanvas.drawRect(tile, 0f, full, tile, darkPaint)
        bitmapCanvas.drawRect(0f, tile, tile, full, darkPaint)
        bitmapCanvas.drawRect(tile, tile, full, full, lightPaint)
        BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT).also { paint.shader = it }
    }

    private val tick: Runnable = object : Runnable {
        override fun run() {
            val now = SystemClock.uptimeMillis()
            // The clamp limits any single step to 100 ms (0.6 px), so a late tick cannot make the
            // board jump. It also keeps the step from going negative.
            val dtMs = (now - lastFrameUptimeMs).coerceIn(0L, 100L)
            lastFrameUptimeMs = now
            offsetPx += dtMs * SPEED_PX_PER_MS
            invalidateSelf()
            scheduleSelf(this, now + FRAME_INTERVAL_MS)
        }
    }

    override fun draw(canvas: Canvas) {
        // Diagonal scroll: the vertical offset moves at 0.6x the horizontal one.
        localMatrix.setTranslate(offsetPx, offsetPx * 0.6f)
        shader.setLocalMatrix(localMatrix)
        canvas.drawRect(bounds, paint)
        // Animation starts lazily on the first draw. The timestamp is reset here, so the first
        // tick measures from this moment.
        if (!started) {
            started = true
            lastFrameUptimeMs = SystemClock.uptimeMillis()
            scheduleSelf(tick, lastFrameUptimeMs + FRAME_INTERVAL_MS)
        }
    }

    /**
     * Alpha and color filters are ignored. OPAQUE holds because both colors from Color.rgb are
     * fully opaque and the rectangle covers the whole bounds.
     */
    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.OPAQUE
}
