/*
 * Copies each game's rksys.dat out to, or in from, a document that the user picks through the
 * system file picker. launchExport and launchImport store the chosen game in pendingGame and start
 * a picker, and the results arrive at onExportDestinationPicked or onImportSourcePicked, which
 * read pendingGame back. Because pendingGame is one shared field, a second launch replaces the
 * first one's game. An import is read fully into memory, checked by validate, confirmed by the
 * user, and only then written.
 */
package com.mirinor.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.mirinor.android.ui.DriftSheet
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.CRC32

// True Wii save import/export for Mario Kart Wii via the Storage Access
// Framework. MKW and Retro Rewind are separate "games" with separate
// rksys.dat files (separate License count / unlocks / ghosts).
object SaveData {
    /**
     * relativePath is resolved under the app's filesDir, so each game has its own save file.
     */
    enum class Game(val label: String, val relativePath: String) {
        MarioKartWii(
            "Mario Kart Wii",
            "WiiCompiled/NAND/title/00010004/524d4350/data/rksys.dat",
        ),
        RetroRewind("Retro Rewind", "WiiCompiled/riivolution/save/RetroWFC/RMCP/rksys.dat"),
    }

    /**
     * Two distinct codes, so the activity result can be routed to the export or the import
     * handler.
     */
    const val REQUEST_CODE_EXPORT = 0x53560000
    const val REQUEST_CODE_IMPORT = 0x53560001

    /**
     * A valid save is exactly this many bytes. The CRC covers only the bytes before
     * CHECKSUM_OFFSET.
     */
    private const val SAVE_BYTES = 2_867_200
    private const val CHECKSUM_OFFSET = 0x27FFC // 4 bytes here = CRC32 of [0, 0x27FFC)

    private fun saveFile(activity: Activity, game: Game) = File(activity.filesDir, game.relativePath)

    private var pendingGame = Game.MarioKartWii

    fun showDialog(activity: Activity) {
        val sheet = DriftSheet(activity, "Save data", T("Licenses, unlocks and ghosts"))
        sheet.note("Bring in a save (rksys.dat) from a Wii, Dolphin or another device, or copy yours out. Mario Kart Wii and Retro Rewind keep separate saves. Importing keeps a backup of the current save (rksys.dat.bak).")
        for (game in Game.values()) {
            sheet.section(game.label)
            sheet.action("Export", "Save a copy where you choose") {
                sheet.dismiss()
                launchExport(activity, game)
            }
            sheet.action("Import", "Replace this save with a file") {
                sheet.dismiss()
                launchImport(activity, game)
            }
        }
        sheet.show()
    }

    internal fun launchExport(activity: Activity, game: Game) {
        // Export is refused when the game has no save file yet, because there is nothing to copy.
        if (!saveFile(activity, game).isFile) {
            showResult(activity, String.format(T("No %s save yet - play it once first."), game.label))
            return
        }
        pendingGame = game
        // Locale.US keeps the digits ASCII, which gives names such as
        // RetroRewind-rksys-<yyyy-MM-dd_HHmmss>.dat.
        val stamp = SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.US).format(Date())
        val prefix = if (game == Game.RetroRewind) "RetroRewind" else "MarioKartWii"
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/octet-stream"
            putExtra(Intent.EXTRA_TITLE, "$prefix-rksys-$stamp.dat")
        }
        activity.startActivityForResult(intent, REQUEST_CODE_EXPORT)
    }

    internal fun launchImport(activity: Activity, game: Game) {
        pendingGame = game
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            // Any MIME type is accepted, because the real check happens in validate after reading.
            type = "*/*"
        }
        activity.startActivityForResult(intent, REQUEST_CODE_IMPORT)
    }

    fun onExportDestinationPicked(activity: Activity, destination: Uri?) {
        // A null Uri means the picker was cancelled, so nothing is shown.
        if (destination == null) return
        val game = pendingGame
        try {
            val out = activity.contentResolver.openOutputStream(destination)
                ?: error("couldn't open the chosen destination")
            // Both streams are closed by use, even if the copy throws.
            out.use { file -> FileInputStream(saveFile(activity, game)).use { it.copyTo(file) } }
            showResult(activity, "${game.label} save exported.")
        } catch (e: Exception) {
            showResult(activity, String.format(T("Export failed: %s"), e.message ?: "unknown error"))
        }
    }

    fun onImportSourcePicked(activity: Activity, source: Uri?) {
        if (source == null) return
        val game = pendingGame
        val bytes = try {
            activity.contentResolver.openInputStream(source)?.use { it.readBytes() }
                ?: error("couldn't open the picked file")
        } catch (e: Exception) {
            showResult(activity, String.format(T("Import failed: %s"), e.message ?: "unknown error"))
            return
        }
        // validate returns null when the bytes are acceptable, and otherwise a message to show.
        validate(bytes)?.let {
            showResult(activity, String.format(T("Import failed: %s"), it))
            return
        }
        // writeImport runs only if the user taps Replace.
        DriftSheet.confirm(
            activity,
            String.format(T("Replace the %s save?"), game.label),
            String.format(T("Your %s save (licenses, unlocks, ghosts) is replaced with the picked file. The current save is kept as rksys.dat.bak."), game.label),
            "Replace",
            destructive = true,
        ) { writeImport(activity, game, bytes) }
    }

    internal fun writeImport(activity: Activity, game: Game, bytes: ByteArray) {
        try {
            val save = saveFile(activity, game)
            save.parentFile?.mkdirs()
            // The backup is overwritten on every import, so only the most recent previous save is
            // kept.
            if (save.isFile) {
                val backup = File(save.parentFile, "rksys.dat.bak")
                save.copyTo(backup, overwrite = true)
            }
            // Write to a temp file then rename, so a failure can't leave a
            // half-written save.
            val tmp = File(save.parentFile, "rksys.dat.importing")
            tmp.writeBytes(bytes)
            // If the rename fails, the temp file is removed and error() throws into the catch
            // below. The existing save and its backup are left in place.
            if (!tmp.renameTo(save)) {
                tmp.delete()
                error("couldn't replace the save file")
            }
            showResult(activity, "${game.label} save imported.")
        } catch (e: Exception) {
            showResult(activity, String.format(T("Import failed: %s"), e.message ?: "unknown error"))
        }
    }

    // Verify size, magic and CRC32 so we don't overwrite the in-use save with a
    // corrupt or wrong file.
    internal fun validate(bytes: ByteArray): String? {
        // The size is checked first, so the header and checksum reads below stay in bounds.
        if (bytes.size != SAVE_BYTES) {
            return "that isn't a Mario Kart Wii save (rksys.dat is $SAVE_BYTES bytes, this file is ${bytes.size})"
        }
        if (String(bytes, 0, 4, Charsets.US_ASCII) != "RKSD") {
            return "that isn't a Mario Kart Wii save (no RKSD header)"
        }
        val crc = CRC32()
        crc.update(bytes, 0, CHECKSUM_OFFSET)
        // ByteBuffer reads big-endian by default. Masking to unsigned matches CRC32.value, which
        // ranges from 0 to 2^32-1. For example, stored bytes FF FF FF FF read as -1 and become
        // 4294967295.
        val stored = ByteBuffer.wrap(bytes, CHECKSUM_OFFSET, 4).int.toLong() and 0xFFFFFFFFL
        if (crc.value != stored) {
            return "the save is damaged (its checksum doesn't match)"
        }
        return null
    }

    /**
     * Every success and failure is reported through the same message sheet.
     */
    private fun showResult(activity: Activity, text: String) {
        DriftSheet.message(activity, "Save data", text)
    }
}
