/*
 * Holds the app's colour palette as opaque ARGB ints and builds styled controls from it. pressable
 * makes the rounded, rippled background that button picks per Style. styleField restyles an
 * existing EditText in place, and setUsable pairs the enabled flag with opacity. Every size passes
 * through dp, so pixel values scale with screen density.
 */
package com.mirinor.android.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.mirinor.android.T

/**
 * One source of truth for how every control looks.
 */
object DriftUi {
    /**
     * These hex literals are too large for Int, so Kotlin types them as Long; toInt keeps the same
     * 32 bits, giving the negative Int colour that Android expects.
     */
    const val PANEL = 0xFF141A33.toInt()
    const val ROW = 0xFF1B2242.toInt()
    const val ROW_STRONG = 0xFF242D57.toInt()
    const val LINE = 0xFF2A3360.toInt()
    const val TEXT = 0xFFEEF1FA.toInt()
    const val MUTED = 0xFF9AA3C7.toInt()
    const val FOCUS = 0xFF3FD0F0.toInt()

    const val ACCENT = 0xFF7FD957.toInt()
    const val ACCENT_TEXT = 0xFF10200A.toInt()
    const val DANGER = 0xFFE5636B.toInt()

    // Off-state colours of [PillSwitch].
    const val TRACK_OFF = 0xFF33395E.toInt()
    const val KNOB_OFF = 0xFFC7CDE6.toInt()

    enum class Style { PRIMARY, SECONDARY, DANGER }

    /**
     * toInt truncates rather than rounds: at density 2.75, 46dp is 126.5px and becomes 126, and at
     * density 1.0, 1.5dp becomes 1.
     */
    fun dp(context: Context, value: Float): Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics,
        ).toInt()

    /** A rounded fill with a ripple confined to it — the shape of every button. */
    fun pressable(context: Context, color: Int, radiusDp: Float = 12f): Drawable {
        val radius = dp(context, radiusDp).toFloat()
        val body = GradientDrawable().apply {
            setColor(color)
            cornerRadius = radius
        }
        val mask = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = radius
        }
        // The mask only contributes its shape and alpha, so the ripple is clipped to the same
        // rounded corners as body; 0x40 alpha makes the ripple white at about 25% opacity.
        return RippleDrawable(ColorStateList.valueOf(0x40FFFFFF), body, mask)
    }

    /** The one button used everywhere. */
    fun button(
        context: Context,
        text: String,
        style: Style = Style.SECONDARY,
        onClick: () -> Unit,
    ): TextView = TextView(context).apply {
        this.text = T(text)
        textSize = 15f
        typeface = Typeface.DEFAULT_BOLD
        gravity = Gravity.CENTER
        isSingleLine = true
        minHeight = dp(context, 46f)
        setPadding(dp(context, 14f), 0, dp(context, 14f), 0)
        // SECONDARY and DANGER share the ROW_STRONG fill and differ only in text colour.
        when (style) {
            Style.PRIMARY -> {
                background = pressable(context, ACCENT)
                setTextColor(ACCENT_TEXT)
            }
            Style.SECONDARY -> {
                background = pressable(context, ROW_STRONG)
                setTextColor(TEXT)
            }
            Style.DANGER -> {
                background = pressable(context, ROW_STRONG)
                setTextColor(DANGER)
            }
        }
        // The wrapper drops the clicked View argument, so callers supply a no-argument lambda.
        setOnClickListener { onClick() }
    }

    /** Single-line fields share one look: dark panel, thin line, generous padding. */
    fun styleField(field: EditText) {
        val context = field.context
        field.setTextColor(TEXT)
        field.setHintTextColor(MUTED)
        field.textSize = 16f
        field.background = GradientDrawable().apply {
            setColor(ROW)
            cornerRadius = dp(context, 12f).toFloat()
            setStroke(dp(context, 1.5f), LINE)
        }
        val pad = dp(context, 14f)
        field.setPadding(pad, dp(context, 12f), pad, dp(context, 12f))
    }

    /** A disabled control stays present — low contrast says "temporarily unavailable". */
    fun setUsable(view: View, usable: Boolean) {
        view.isEnabled = usable
        // 0.4 opacity dims the control visually, while isEnabled = false is what actually stops it
        // responding to input.
        view.alpha = if (usable) 1f else 0.4f
    }
}
