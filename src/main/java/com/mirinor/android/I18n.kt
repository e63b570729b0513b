package com.mirinor.android

import android.content.Context
import android.content.res.AssetManager
import java.io.File
import java.util.Locale
import org.json.JSONObject

/**
 * Runtime translation by English-as-key: the English text IS the key, so a
 * missed lookup falls straight back to the English source and an
 * untranslated language degrades to English instead of empty strings.
 *
 * Strings live in assets (i18n/<code>.json, one {"name":..,"strings":
 * {..}} file per language).
 */
object I18n {
    var code: String = "en"
        private set

    private var table: Map<String, String> = emptyMap()
    private var ready = false

    /** Loads the saved (or system) language table. */
    @Synchronized
    fun init(context: Context) {
        val app = context.applicationContext
        var chosen = savedChoice(app)
        // Both "auto" and a saved code whose asset is no longer shipped fall through to the system
        // language.
        if (chosen == "auto" || !hasLanguage(app, chosen)) {
            chosen = systemLanguage(app)
        }
        code = chosen
        table = load(app, chosen)
        ready = true
    }

    /** English text is its own key: an untranslated string is English. */
    fun t(text: String): String = table[text] ?: text

    /** (code, name) pairs, "Follow system" excluded. */
    fun languages(context: Context): List<Pair<String, String>> {
        val assets = context.applicationContext.assets
        // If the asset folder can't be listed, only English is offered.
        val files = assets.list("i18n") ?: return listOf("en" to "English")
        val codes = files.filter { it.endsWith(".json") }.map { it.removeSuffix(".json") }
        // Known languages in a fixed order, then any others alphabetically by code.
        val prioritised = listOf("en", "es-419", "es-ES", "pt-BR", "fr", "de", "it", "ja", "ko", "zh-Hans", "ru", "tr", "nl", "pl")
        // Prioritised codes appear only when their file is shipped.
        val ordered = (prioritised.filter { it in codes }) + codes.filterNot { it in prioritised }.sorted()
        return ordered.map { it to nameOf(assets, it) }
    }

    fun savedChoice(context: Context): String = try {
        // A missing, unreadable or blank file counts as "auto".
        choiceFile(context).readText().trim().ifEmpty { "auto" }
    } catch (_: Throwable) {
        "auto"
    }

    fun saveChoice(context: Context, choice: String) {
        val f = choiceFile(context)
        f.parentFile?.mkdirs()
        // The trailing newline is removed by the trim in savedChoice.
        f.writeText("$choice\n")
    }

    /**
     * Map the device's first locale to a shipped code: base-language match
     * with regional variants (traditional Chinese goes to English rather
     * than show Simplified), falling back to English when no matching
     * asset is shipped.
     */
    fun systemLanguage(context: Context): String {
        val locales = context.resources.configuration.locales
        val locale = locales[0] ?: Locale.getDefault()
        val lang = locale.language.lowercase(Locale.ROOT)
        val region = locale.country.uppercase(Locale.ROOT)
        val script = locale.script
        val candidate = when (lang) {
            "pt" -> "pt-BR"
            "es" -> if (region == "ES") "es-ES" else "es-419"
            "zh" -> when {
                script.equals("Hant", ignoreCase = true) || region in listOf("TW", "HK", "MO") -> "en"
                else -> "zh-Hans"
            }
            "ja", "ko", "de", "fr", "it", "ru", "tr", "nl", "pl" -> lang
            else -> "en"
        }
        // Even a mapped candidate is used only if its asset exists.
        return if (hasLanguage(context, candidate)) candidate else "en"
    }

    private fun choiceFile(context: Context) = File(context.filesDir, "WiiCompiled/language.cfg")

    private fun hasLanguage(context: Context, code: String) =
        try { context.assets.list("i18n")?.contains("$code.json") == true } catch (_: Throwable) { false }

    private fun nameOf(assets: AssetManager, code: String): String = try {
        val text = assets.open("i18n/$code.json").use { it.readBytes().toString(Charsets.UTF_8) }
        // A file without "name" is listed under its code.
        JSONObject(text).optString("name", code)
    } catch (_: Throwable) {
        code
    }

    private fun load(context: Context, code: String): Map<String, String> = try {
        val text = context.assets.open("i18n/$code.json").use { it.readBytes().toString(Charsets.UTF_8) }
        // A file with no "strings" object yields an empty table, so everything shows in English.
        val obj = JSONObject(text).optJSONObject("strings") ?: return emptyMap()
        // Sized at twice the entry count so the map never rehashes while filling; for example, 100
        // strings get room for 200.
        val out = HashMap<String, String>(obj.length() * 2)
        val keys = obj.keys()
        while (keys.hasNext()) {
            val k = keys.next()
            // Any exception while reading, including one bad entry, discards the whole table, so
            // every lookup falls back to English.
            out[k] = obj.getString(k)
        }
        out
    } catch (_: Throwable) {
        emptyMap()
    }
}

/** Shorthand for I18n.t. */
fun T(text: String): String = I18n.t(text)
