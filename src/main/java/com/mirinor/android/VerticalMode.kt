package com.mirinor.android

import android.content.Context
import java.io.File

/**
 * Persisted on/off flag for vertical mode, stored as "1" or "0" in
 * `WiiCompiled/vertical_mode.cfg`. Read or write failures are ignored; an unreadable flag
 * counts as off.
 */
object VerticalMode {
    private fun flagFile(context: Context) = File(context.filesDir, "WiiCompiled/vertical_mode.cfg")

    fun isEnabled(context: Context): Boolean =
        runCatching {
            val file = flagFile(context)
            // Trimming lets the trailing newline from setEnabled still match; any content other
            // than "1" counts as off.
            file.isFile && file.readText().trim() == "1"
        }.getOrDefault(false)

    fun setEnabled(context: Context, enabled: Boolean) {
        runCatching {
            val file = flagFile(context)
            // writeText does not create parent directories, so they are made first.
            file.parentFile?.mkdirs()
            file.writeText(if (enabled) "1\n" else "0\n")
        }
    }
}
