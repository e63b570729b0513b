package com.mirinor.android

import android.content.Context
import java.io.File
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.security.DigestInputStream
import java.security.MessageDigest
import java.util.zip.ZipInputStream

/**
 * Downloads the Retro Rewind release and unpacks it, as it arrives, under the game's SD root, where
 * SaveData finds riivolution/save/... One run at a time, on a background thread; the launcher
 * follows it through [RetroRewindInstallStatus].
 */
object RetroRewindInstaller {
    /** Where the archive is downloaded from; tests and tries point it at a local server. */
    @Volatile var archiveUrl = RetroRewindRelease.ARCHIVE_URL

    private fun sdRoot(context: Context) = File(context.filesDir, "WiiCompiled")

    fun start(context: Context) {
        synchronized(this) {
            if (RetroRewindInstallStatus.running) return
            RetroRewindInstallStatus.start(String.format(T("Installing Retro Rewind %s"), RetroRewindRelease.VERSION))
        }
        val app = context.applicationContext
        Thread {
            val error = try {
                install(app)
                RetroRewindInstallStatus.successMessage = String.format(T("Retro Rewind %s is installed."), RetroRewindRelease.VERSION)
                null
            } catch (e: IOException) {
                String.format(T("Retro Rewind couldn't be installed: %s"), e.message ?: e.toString())
            } catch (e: IllegalStateException) {
                e.message
            }
            RetroRewindInstallStatus.complete(error)
        }.start()
    }

    private fun install(context: Context) {
        val status = RetroRewindInstallStatus
        val root = sdRoot(context).canonicalFile
        val connection = URL(archiveUrl).openConnection()
        status.totalBytes = connection.contentLengthLong.takeIf { it > 0 } ?: RetroRewindRelease.ARCHIVE_BYTES
        val digest = MessageDigest.getInstance("SHA-256")
        val download = object : FilterInputStream(DigestInputStream(connection.getInputStream(), digest)) {
            override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, len).also {
                if (it > 0) status.downloadedBytes += it
            }
        }
        download.use { input ->
            val zip = ZipInputStream(input)
            while (true) {
                val entry = zip.nextEntry ?: break
                val target = File(root, entry.name).canonicalFile
                if (!target.path.startsWith(root.path + File.separator)) throw IOException("${entry.name} lies outside the SD root")
                status.installIncomplete = true
                if (entry.isDirectory) target.mkdirs() else {
                    target.parentFile?.mkdirs()
                    target.outputStream().use { zip.copyTo(it) }
                    status.filesDone++
                }
            }
            // The rest of the archive (its central directory) counts toward its digest too.
            drain(input)
        }
        check(hex(digest.digest()) == RetroRewindRelease.ARCHIVE_SHA256) {
            T("The download isn't the Retro Rewind release this app needs.")
        }
        check(codePulDigest(context) in RetroRewindRelease.SUPPORTED_CODE_PUL_SHA256) {
            T("This Retro Rewind version isn't supported.")
        }
        status.installIncomplete = false
    }

    /** SHA-256 of the installed code.pul, or null when there is none. */
    private fun codePulDigest(context: Context): String? {
        val codePul = sdRoot(context).walkTopDown().firstOrNull { it.isFile && it.name == "code.pul" } ?: return null
        val digest = MessageDigest.getInstance("SHA-256")
        codePul.inputStream().use { drain(DigestInputStream(it, digest)) }
        return hex(digest.digest())
    }

    private fun drain(input: InputStream) {
        val buffer = ByteArray(1 shl 16)
        while (input.read(buffer) >= 0) Unit
    }

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    /** The release whose code.pul is installed, or null when none is known. */
    fun installedVersion(context: Context): String? {
        val digest = codePulDigest(context) ?: return null
        return RetroRewindRelease.KNOWN_CODE_PUL_SHA256.entries.firstOrNull { it.value == digest }?.key
    }

    fun isReady(context: Context) =
        !RetroRewindInstallStatus.installIncomplete && codePulDigest(context) in RetroRewindRelease.SUPPORTED_CODE_PUL_SHA256
}
