package com.mirinor.android

import android.content.Context
import android.net.Uri
import org.json.JSONObject
import java.io.File
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

/** The user-supplied "game pack": native libraries and a manifest that the
 *  user imports from a .zip into the app's files directory. */
object GamePack {
    const val BASE_LIBRARY = "libWiiCompiled.so"
    /** Optional Retro Rewind library in the pack. */
    const val RETRO_REWIND_LIBRARY = "libGameCombined.so"
    val LIBRARIES = listOf(BASE_LIBRARY, RETRO_REWIND_LIBRARY)
    private const val MANIFEST = "mirinor-pack.json"

    /** Where a pack builder can be downloaded. */
    const val BUILDER_URL = "https://builder.example/releases/latest"

    enum class State { Missing, WrongVersion, Ready }

    fun directory(context: Context) = File(context.filesDir, "gamepack")
    fun library(context: Context, name: String) = File(directory(context), name)

    /** The toolkit id the running APK was built against (assets/toolkit-id.txt).
     *  A pack is only usable when its manifest names the same id. Null when the
     *  asset can't be read. */
    fun expectedToolkitId(context: Context) = runCatching {
        context.assets.open("toolkit-id.txt").bufferedReader().use { it.readText() }.trim()
    }.getOrNull()

    private fun installedToolkitId(context: Context) = runCatching {
        JSONObject(File(directory(context), MANIFEST).readText()).getString("toolkit")
    }.getOrNull()

    fun state(context: Context): State {
        if (!library(context, BASE_LIBRARY).isFile) return State.Missing
        // When the APK's toolkit id can't be read, any pack with the base library counts as Ready.
        val expected = expectedToolkitId(context) ?: return State.Ready
        // A missing or unparsable manifest gives null here, which never equals a non-null expected
        // id.
        return if (installedToolkitId(context) == expected) State.Ready else State.WrongVersion
    }

    /** True when this APK carries the recompiled core inside lib/. */
    fun hasBundledCode(context: Context): Boolean = runCatching {
        // Any failure opening the APK counts as no bundled code.
        ZipFile(context.applicationInfo.sourceDir).use { zip ->
            // Looked up in the APK archive itself, not on disk.
            zip.getEntry("lib/arm64-v8a/libWiiCompiled.so") != null
        }
    }.getOrDefault(false)

    /** Whether the Retro Rewind library is available: from an installed,
     *  ready pack, or otherwise bundled in the APK. */
    fun hasRetroRewind(context: Context) = if (state(context) == State.Ready)
        library(context, RETRO_REWIND_LIBRARY).isFile
    else hasBundledCode(context)

    /** Unpacks a game pack (.zip) into place, replacing whatever was
     *  installed. Only the known libraries and the manifest are extracted.
     *  Returns an error for the user to see, or null once the pack is in
     *  place. */
    fun import(context: Context, source: Uri, progress: (Long) -> Unit): String? {
        // Extracted into a staging directory first, so the installed pack
        // stays untouched until the import succeeds.
        val staging = File(context.filesDir, "gamepack.importing")
        // Clears leftovers from an import that was interrupted.
        staging.deleteRecursively()
        staging.mkdirs()
        return try {
            var written = 0L
            var manifest: JSONObject? = null
            val raw = context.contentResolver.openInputStream(source)
                ?: return "couldn't open the picked file"
            ZipInputStream(raw.buffered()).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    // Entries inside folders are matched by file name alone.
                    val name = entry.name.substringAfterLast('/')
                    if (!entry.isDirectory && (name in LIBRARIES || name == MANIFEST)) {
                        File(staging, name).outputStream().use { out ->
                            val buffer = ByteArray(1 shl 20)
                            while (true) {
                                val read = zip.read(buffer)
                                if (read < 0) break
                                out.write(buffer, 0, read)
                                written += read
                                // Reports the running total of bytes across all extracted entries
                                // after each chunk.
                                progress(written)
                            }
                        }
                        // If the last manifest entry doesn't parse, manifest ends up null and the
                        // import is rejected.
                        if (name == MANIFEST) manifest = runCatching {
                            JSONObject(File(staging, name).readText())
                        }.getOrNull()
                    }
                }
            }
            val pack = manifest
            if (pack == null || !File(staging, BASE_LIBRARY).isFile) {
                staging.deleteRecursively()
                return "that isn't a MiriNor game pack (make one with MiriNor Builder on a PC)"
            }
            val expected = expectedToolkitId(context)
            // optString gives an empty string when the key is absent, so such a pack fails
            // whenever an expected id exists.
            val got = pack.optString("toolkit")
            if (expected != null && got != expected) {
                staging.deleteRecursively()
                return "this game pack was made for MiriNor ${pack.optString("version", "another version")}. " +
                    "Make a new one with the MiriNor Builder that matches this version of the app."
            }
            // Swap whole directories. The old one is renamed aside first so a
            // failure at the second rename puts it back.
            val destination = directory(context)
            // Removes any copy set aside by an earlier import before the name is reused.
            val previous = File(context.filesDir, "gamepack.old").apply { deleteRecursively() }
            if (destination.exists() && !destination.renameTo(previous)) {
                return "couldn't replace the old game pack"
            }
            // On failure the old pack is renamed back, so the previous install stays in place.
            if (!staging.renameTo(destination)) {
                previous.renameTo(destination)
                return "couldn't store the game pack"
            }
            previous.deleteRecursively()
            null
        } catch (e: Exception) {
            // Any exception discards the partial extraction and reports its message.
            staging.deleteRecursively()
            e.message ?: "unknown error"
        }
    }
}
