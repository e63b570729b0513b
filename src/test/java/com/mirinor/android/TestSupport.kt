package com.mirinor.android

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** A game pack zip: the manifest and the stand-in game library under each of [libraries], in a folder. */
fun makePack(file: File, toolkit: String, vararg libraries: String): Uri {
    ZipOutputStream(file.outputStream()).use { zip ->
        zip.putNextEntry(ZipEntry("pack/mirinor-pack.json"))
        zip.write(JSONObject().put("toolkit", toolkit).put("version", "0.9").toString().toByteArray())
        for (name in libraries) {
            zip.putNextEntry(ZipEntry("pack/$name"))
            zip.write(File(System.getProperty("stub.library")!!).readBytes())
        }
    }
    return Uri.fromFile(file)
}

fun View.texts() = all<TextView>().map { it.text.toString() }

fun View.findText(text: String) = all<TextView>().firstOrNull { it.text.toString() == text }

fun View.tree(): List<View> = listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).tree() } else emptyList()

inline fun <reified V : View> View.all(): List<V> = tree().filterIsInstance<V>()

/** Taps the row or button that shows [text]. */
fun View.tap(text: String) {
    var view: View = findText(text) ?: error("\"$text\" is not shown in ${texts()}")
    while (!view.isClickable) view = view.parent as View
    check(view.isEnabled) { "\"$text\" can't be used" }
    view.performClick()
    idle()
}

fun sheet(): View = ShadowDialog.getLatestDialog().window!!.decorView

fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

/** Runs the main looper until [done], for work that other threads hand back to it. */
fun waitUntil(done: () -> Boolean) {
    repeat(500) {
        idle()
        if (done()) return
        Thread.sleep(10)
    }
    error("timed out")
}

fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Installs a pack with the stand-in library and opens the Mario Kart Wii channel of [main]. */
fun startGame(main: MainActivity = launch()): ActivityController<GameActivity> {
    GamePack.import(main, makePack(File(main.cacheDir, "pack.zip"), GamePack.expectedToolkitId(main)!!, "libWiiCompiled.so")) {}
    main.window.decorView.tap("Mario Kart Wii")
    return Robolectric.buildActivity(GameActivity::class.java, shadowOf(main).nextStartedActivity).setup()
}
