package com.mirinor.android.touch

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.mirinor.android.T
import com.mirinor.android.ui.DriftSheet
import com.mirinor.android.ui.DriftUi
import org.json.JSONObject
import kotlin.jvm.internal.Ref
import kotlin.math.hypot
import kotlin.math.max

/** Alpha is the opacity while visible; a hidden control is drawn faint so it can still be picked in edit mode. */
internal fun applyLook(view: View, visible: Ref.BooleanRef, opacity: Ref.FloatRef) {
    view.alpha = if (visible.element) opacity.element else HIDDEN_ALPHA
}

private const val HIDDEN_ALPHA = 0.2f

/**
 * The touch controls over the game: a steering stick and the A, B, Item and Trick buttons. Each
 * control's look and place (as fractions of the overlay, so a layout fits any screen) is stored in
 * [prefs] under [key]; edit mode moves and restyles them, and named layouts keep whole sets.
 */
class TouchControlsOverlay(private val activity: Activity) : FrameLayout(activity) {
    val prefs: SharedPreferences = activity.getSharedPreferences("touch_controls", Context.MODE_PRIVATE)
    private val layouts = activity.getSharedPreferences("touch_layouts", Context.MODE_PRIVATE)
    private val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop

    var editMode = false
        private set
    private var editBar: View? = null
    private var dragOffsetX = 0f
    private var dragOffsetY = 0f
    private var dragging = false

    private val controls: Map<ControlSpec, View> = SPECS.associateWith { spec ->
        val view = if (spec.id == STICK) TouchJoystickView(activity) else TouchButtonView(activity, T(spec.name))
        val size = DriftUi.dp(activity, spec.sizeDp)
        addView(view, LayoutParams(size, size))
        view.setOnTouchListener { v, event -> onControlTouch(spec, v, event) }
        view
    }

    init {
        refreshControls()
    }

    fun key(id: String, name: String) = "$id.$name"

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        for ((spec, view) in controls) {
            view.x = prefs.getFloat(key(spec.id, "x"), spec.x) * width - view.width / 2f
            view.y = prefs.getFloat(key(spec.id, "y"), spec.y) * height - view.height / 2f
        }
    }

    private fun showStoredLook(spec: ControlSpec, view: View) {
        val enabled = prefs.getBoolean(key(spec.id, "enabled"), true)
        view.scaleX = prefs.getFloat(key(spec.id, "scale"), 1f)
        view.scaleY = view.scaleX
        when (view) {
            is TouchButtonView -> {
                view.fillColor = prefs.getInt(key(spec.id, "fillColor"), DriftUi.ROW_STRONG)
                view.outlineColor = prefs.getInt(key(spec.id, "outlineColor"), DriftUi.TEXT)
            }
            is TouchJoystickView -> {
                view.baseColor = prefs.getInt(key(spec.id, "fillColor"), DriftUi.ROW_STRONG)
                view.outlineColor = prefs.getInt(key(spec.id, "outlineColor"), DriftUi.TEXT)
                view.knobColor = prefs.getInt(key(spec.id, "knobColor"), DriftUi.ACCENT)
            }
        }
        val opacity = Ref.FloatRef().apply { element = prefs.getFloat(key(spec.id, "opacity"), DEFAULT_OPACITY) }
        applyLook(view, Ref.BooleanRef().apply { element = enabled }, opacity)
        view.visibility = if (enabled || editMode) View.VISIBLE else View.GONE
    }

    private fun refreshControls() {
        controls.forEach { (spec, view) -> showStoredLook(spec, view) }
        requestLayout()
    }

    private fun onControlTouch(spec: ControlSpec, view: View, event: MotionEvent): Boolean {
        val action = event.actionMasked
        val released = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
        if (editMode) {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    dragOffsetX = event.rawX - view.x
                    dragOffsetY = event.rawY - view.y
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val x = event.rawX - dragOffsetX
                    val y = event.rawY - dragOffsetY
                    if (dragging || hypot(x - view.x, y - view.y) > touchSlop) {
                        dragging = true
                        view.x = x
                        view.y = y
                    }
                }
                MotionEvent.ACTION_UP -> EditEndHandler(this, spec, view)(dragging)
            }
            return true
        }
        when {
            view is TouchJoystickView -> {
                if (released) view.moveKnob(0f, 0f) else {
                    val r = view.width / 2f
                    val x = (event.x - r) / r
                    val y = (r - event.y) / r
                    val length = max(1f, hypot(x, y))
                    view.moveKnob(x / length, y / length)
                }
                TouchInputBridge.nativeSetStick(view.knobX, view.knobY)
            }
            spec.button == null -> if (action == MotionEvent.ACTION_DOWN) TouchInputBridge.nativeWiiRemoteTrickPulse()
            action == MotionEvent.ACTION_DOWN || released -> TouchInputBridge.nativeSetButton(spec.button, !released)
        }
        return true
    }

    fun setEditMode(on: Boolean) {
        editMode = on
        editBar?.let(::removeView)
        editBar = if (on) LinearLayout(activity).apply {
            val actions = listOf(
                "Done" to EditModeOffAction(this@TouchControlsOverlay),
                "Save layout" to PromptSaveLayoutAction(this@TouchControlsOverlay),
                "Layouts" to ShowLayoutLibraryAction(this@TouchControlsOverlay),
                "Reset" to ResetLayoutAction(this@TouchControlsOverlay),
            )
            for ((label, action) in actions) {
                val style = if (label == "Done") DriftUi.Style.PRIMARY else DriftUi.Style.SECONDARY
                addView(DriftUi.button(activity, label, style, action), LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply { marginEnd = DriftUi.dp(activity, 8f) })
            }
        }.also {
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
                .apply { topMargin = DriftUi.dp(activity, 12f) })
        } else null
        refreshControls()
    }

    fun saveTransform(id: String, view: View) {
        prefs.edit()
            .putFloat(key(id, "x"), (view.x + view.width / 2f) / width)
            .putFloat(key(id, "y"), (view.y + view.height / 2f) / height)
            .apply()
    }

    fun showControlEditor(spec: ControlSpec, view: View) {
        val sheet = DriftSheet(activity, spec.name)
        val visible = Ref.BooleanRef().apply { element = prefs.getBoolean(key(spec.id, "enabled"), true) }
        val opacity = Ref.FloatRef().apply { element = prefs.getFloat(key(spec.id, "opacity"), DEFAULT_OPACITY) }
        sheet.toggle("Show", visible.element, ControlVisibilityChange(visible, view, opacity))
        sheet.slider("Size", 0.5f, 2f, view.scaleX, ControlEditorPercentLabel) {
            view.scaleX = it
            view.scaleY = it
        }
        sheet.slider("Opacity", HIDDEN_ALPHA, 1f, opacity.element, ControlEditorPercentLabel) {
            opacity.element = it
            applyLook(view, visible, opacity)
        }
        when (view) {
            is TouchButtonView -> {
                colorRow(sheet, "Fill", view.fillColor) { view.fillColor = it }
                colorRow(sheet, "Outline", view.outlineColor) { view.outlineColor = it }
            }
            is TouchJoystickView -> {
                colorRow(sheet, "Base", view.baseColor) { view.baseColor = it }
                colorRow(sheet, "Outline", view.outlineColor) { view.outlineColor = it }
                colorRow(sheet, "Knob", view.knobColor, KnobColorChange(view))
            }
        }
        sheet.buttons(
            DriftUi.button(activity, "Cancel", onClick = EditorDismissAction(sheet)),
            DriftUi.button(activity, "Apply", DriftUi.Style.PRIMARY) {
                ControlEditorApplyAction(view, visible, this, spec, opacity)()
                sheet.dismiss()
            },
        )
        // What was tried but not applied goes back to the stored look.
        sheet.onDismiss { showStoredLook(spec, view) }
        sheet.show()
    }

    private fun colorRow(sheet: DriftSheet, label: String, color: Int, onPick: (Int) -> Unit) {
        val hsv = FloatArray(3).also { Color.colorToHSV(color, it) }
        val alpha = Ref.IntRef().apply { element = Color.alpha(color) }
        val syncingHexField = Ref.BooleanRef()
        val swatchShape = GradientDrawable().apply {
            setColor(color)
            cornerRadius = DriftUi.dp(activity, 8f).toFloat()
            setStroke(DriftUi.dp(activity, 1.5f), DriftUi.LINE)
        }
        val preview = View(activity).apply {
            background = swatchShape
            layoutParams = LinearLayout.LayoutParams(DriftUi.dp(activity, 44f), DriftUi.dp(activity, 28f))
        }
        val hexField = EditText(activity).apply {
            isSingleLine = true
            DriftUi.styleField(this)
            setText(hex(color))
        }
        val picker = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            visibility = View.GONE
        }
        val svPicker = SaturationValuePickerView(
            activity, SaturationValueChangeListener(hsv, preview, swatchShape, syncingHexField, hexField, onPick, alpha, this),
        ).apply {
            setHue(hsv[0])
            setSaturationValue(hsv[1], hsv[2])
        }
        val hueSlider = HueSliderView(
            activity, HueChangeListener(hsv, svPicker, preview, swatchShape, syncingHexField, hexField, onPick, alpha, this),
        ).apply { hue = hsv[0] }
        picker.addView(svPicker, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DriftUi.dp(activity, 150f)))
        picker.addView(hueSlider, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DriftUi.dp(activity, 28f)))
        sheet.slider(
            "Alpha", 0f, 1f, alpha.element / 255f, ColorPickerPercentLabel, picker,
            AlphaChangeListener(alpha, preview, swatchShape, syncingHexField, hexField, onPick, hsv, this),
        )
        picker.addView(hexField)
        hexField.onFocusChangeListener = HexFieldFocusListener(
            syncingHexField, hexField, hsv, svPicker, hueSlider, preview, swatchShape, onPick, alpha, this,
        )
        sheet.row(label, preview, PickerToggleAction(picker))
        sheet.custom(picker)
    }

    fun refreshPreview(
        preview: View,
        swatchShape: GradientDrawable,
        syncingHexField: Ref.BooleanRef,
        hexField: EditText,
        onPick: (Int) -> Unit,
        alpha: Ref.IntRef,
        hsv: FloatArray,
    ) {
        val color = Color.HSVToColor(alpha.element, hsv)
        swatchShape.setColor(color)
        preview.invalidate()
        showHex(syncingHexField, hexField, color)
        onPick(color)
    }

    /** Writes [color] into the hex field as AARRGGBB; its focus listener ignores the write. */
    private fun showHex(syncingHexField: Ref.BooleanRef, hexField: EditText, color: Int) {
        syncingHexField.element = true
        hexField.setText(hex(color))
        syncingHexField.element = false
    }

    @Suppress("UNUSED_PARAMETER")
    fun onHexFocusChanged(
        syncingHexField: Ref.BooleanRef,
        hexField: EditText,
        hsv: FloatArray,
        svPicker: SaturationValuePickerView,
        hueSlider: HueSliderView,
        preview: View,
        swatchShape: GradientDrawable,
        onPick: (Int) -> Unit,
        alpha: Ref.IntRef,
        view: View,
        hasFocus: Boolean,
    ) {
        if (hasFocus || syncingHexField.element) return
        val text = hexField.text.toString().trim().removePrefix("#")
        if (!HEX.matches(text)) {
            return showHex(syncingHexField, hexField, Color.HSVToColor(alpha.element, hsv))
        }
        val color = text.toLong(16).toInt().let { if (text.length == 6) it or 0xFF000000.toInt() else it }
        Color.colorToHSV(color, hsv)
        alpha.element = Color.alpha(color).coerceAtLeast(0x1A)
        svPicker.setHue(hsv[0])
        svPicker.setSaturationValue(hsv[1], hsv[2])
        hueSlider.hue = hsv[0]
        refreshPreview(preview, swatchShape, syncingHexField, hexField, onPick, alpha, hsv)
    }

    fun currentLayoutJson() = JSONObject(prefs.all)

    fun saveNamedLayout(name: String, json: JSONObject) {
        layouts.edit().putString(name, json.toString()).apply()
    }

    fun applyLayoutJson(json: JSONObject) {
        writeLayout(prefs.edit().clear(), json).apply()
        refreshControls()
    }

    /** Puts each setting of [json] in [editor] with its stored type; throws on anything else. */
    private fun writeLayout(editor: SharedPreferences.Editor, json: JSONObject) = editor.apply {
        for (k in json.keys()) {
            require(SPECS.any { it.id == k.substringBefore('.') }) { k }
            when (k.substringAfter('.')) {
                "enabled" -> putBoolean(k, json.getBoolean(k))
                "fillColor", "outlineColor", "knobColor" -> putInt(k, json.getInt(k))
                "scale", "opacity", "x", "y" -> putFloat(k, json.getDouble(k).toFloat())
                else -> throw IllegalArgumentException(k)
            }
        }
    }

    fun promptSaveLayout() {
        val sheet = DriftSheet(activity, "Save layout", "Keep these controls under a name")
        val input = sheet.field("Layout name")
        sheet.buttons(
            DriftUi.button(activity, "Cancel", onClick = SaveCancelAction(sheet)),
            DriftUi.button(activity, "Save", DriftUi.Style.PRIMARY, SaveConfirmAction(input, this, sheet)),
        )
        sheet.show()
    }

    fun showLayoutLibrary() {
        val sheet = DriftSheet(activity, "Layouts", "Saved touch layouts")
        for (name in layouts.all.keys.sorted()) {
            sheet.action(name, "Use this layout") {
                sheet.dismiss()
                applyLayoutJson(JSONObject(layouts.getString(name, null) ?: "{}"))
            }
        }
        sheet.action("Import from clipboard", "A layout copied as text") {
            sheet.dismiss()
            importFromClipboard()
        }
        sheet.show()
    }

    private fun importFromClipboard() {
        val clip = activity.getSystemService(ClipboardManager::class.java)?.primaryClip
        val text = clip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(activity)?.toString().orEmpty()
        val json = runCatching { JSONObject(text).also { writeLayout(prefs.edit(), it) } }.getOrNull()
            ?: return DriftSheet.message(activity, "Layouts", "The clipboard holds no touch layout.")
        val sheet = DriftSheet(activity, "Import layout", "Name the copied layout")
        val input = sheet.field("Layout name")
        sheet.buttons(
            DriftUi.button(activity, "Cancel", onClick = ImportCancelAction(sheet)),
            DriftUi.button(activity, "Import", DriftUi.Style.PRIMARY, ImportNameConfirmAction(input, this, json, sheet)),
        )
        sheet.show()
    }

    fun confirmResetLayout() {
        val sheet = DriftSheet(activity, "Reset layout?", "Every control goes back to its default place and look.")
        sheet.buttons(
            DriftUi.button(activity, "Cancel", onClick = ResetCancelAction(sheet)),
            DriftUi.button(activity, "Reset", DriftUi.Style.DANGER, ResetConfirmAction(sheet, this)),
        )
        sheet.show()
    }

    fun resetLayout() {
        prefs.edit().clear().apply()
        refreshControls()
    }

    companion object {
        private const val STICK = "stick"
        private const val DEFAULT_OPACITY = 0.7f
        private val HEX = Regex("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")

        val SPECS = listOf(
            ControlSpec(STICK, "Steering", null, 0.16f, 0.68f, 150f),
            ControlSpec("a", "A", 0, 0.88f, 0.62f, 84f),
            ControlSpec("b", "B", 1, 0.76f, 0.82f, 72f),
            ControlSpec("item", "Item", 2, 0.74f, 0.44f, 64f),
            ControlSpec("trick", "Trick", null, 0.9f, 0.3f, 64f),
        )

        private fun hex(color: Int) = String.format("%08X", color)
    }
}
