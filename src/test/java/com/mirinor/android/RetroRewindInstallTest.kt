package com.mirinor.android

import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class RetroRewindInstallTest {
    private val context = RuntimeEnvironment.getApplication()
    private var server: HttpServer? = null

    @Before
    fun installPackWithRetroRewind() {
        RetroRewindInstallStatus.installIncomplete = false
        val pack = makePack(File(context.cacheDir, "rr.zip"), GamePack.expectedToolkitId(context)!!, "libWiiCompiled.so", "libGameCombined.so")
        GamePack.import(context, pack) {}
    }

    @After
    fun stopServer() {
        server?.stop(0)
        RetroRewindInstaller.archiveUrl = RetroRewindRelease.ARCHIVE_URL
    }

    /** Taps the channel and Install, and waits for the run's end, which the launcher then shows. */
    private fun installFrom(url: String): MainActivity {
        RetroRewindInstaller.archiveUrl = url
        val main = launch()
        main.window.decorView.tap("Retro Rewind")
        sheet().tap("Install")
        waitUntil { RetroRewindInstallStatus.finished }
        waitUntil { main.window.decorView.findText(RetroRewindInstallStatus.error!!) != null }
        return main
    }

    private fun assertChannelNotReady(main: MainActivity) {
        main.window.decorView.tap("Retro Rewind")
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(sheet().findText("Install") != null)
    }

    @Test
    fun archiveThatIsNotTheReleaseEndsInTheDigestError() {
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use {
                it.putNextEntry(ZipEntry("RetroRewind6/code.pul"))
                it.write(ByteArray(64))
            }
        }.toByteArray()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/rr.zip") { exchange ->
                exchange.sendResponseHeaders(200, zip.size.toLong())
                exchange.responseBody.use { it.write(zip) }
            }
            start()
        }
        val main = installFrom("http://127.0.0.1:${server!!.address.port}/rr.zip")
        assertEquals("The download isn't the Retro Rewind release this app needs.", RetroRewindInstallStatus.error)
        assertEquals(zip.size.toLong(), RetroRewindInstallStatus.totalBytes)
        assertTrue(RetroRewindInstallStatus.installIncomplete)
        assertChannelNotReady(main)
    }

    @Test
    fun refusedConnectionEndsInAnError() {
        val port = ServerSocket(0).use { it.localPort }
        installFrom("http://127.0.0.1:$port/rr.zip")
        assertTrue(RetroRewindInstallStatus.error!!, RetroRewindInstallStatus.error!!.startsWith("Retro Rewind couldn't be installed: "))
    }

    @Test
    fun codePulWithAnUnknownDigestGivesNoVersionAndNotReady() {
        File(context.filesDir, "WiiCompiled/RetroRewind6/code.pul").apply { parentFile!!.mkdirs() }.writeText("unknown build")
        val main = launch()
        assertChannelNotReady(main)
        assertTrue(sheet().findText("Retro Rewind isn't installed yet.") != null)
    }
}
