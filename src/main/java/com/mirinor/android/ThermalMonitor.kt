package com.mirinor.android

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager

/**
 * Polls the system thermal HEADROOM and forwards it to [report].
 * Android publishes headroom, not a Celsius reading: 0.0 is none left, 1.0 is the point at
 * which the OS starts throttling CPU and GPU clocks.
 */
class ThermalMonitor(context: Context, private val report: (Float) -> Unit) {
    private val powerManager = context.getSystemService(PowerManager::class.java)
    private val handler = Handler(Looper.getMainLooper())
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            // A tick already running when stop() clears the flag returns here instead of posting
            // itself again.
            if (!running) return
            sample()
            handler.postDelayed(this, POLL_INTERVAL_MS)
        }
    }

    private fun sample() {
        // Below Android 12 nothing is sampled and report is never called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        val pm = powerManager ?: return
        // forecastSeconds = 0 asks for the current value, not a forecast.
        val headroom = runCatching { pm.getThermalHeadroom(0) }.getOrNull() ?: return
        // NaN means the device cannot answer yet; a non-positive value is its "unsupported"
        // sentinel. Neither is reported.
        if (headroom.isNaN() || headroom <= 0f) return
        report(headroom)
    }

    fun start() {
        // A second start would post a second tick chain and double the polling rate.
        if (running) return
        running = true
        // The first sample arrives one interval after start, not at once.
        handler.postDelayed(tick, POLL_INTERVAL_MS)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }

    companion object {
        const val POLL_INTERVAL_MS = 10_000L
    }
}
