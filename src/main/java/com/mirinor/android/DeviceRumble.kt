package com.mirinor.android

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.os.VibrationAttributes
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/** Rumble through the device's own vibrator. All vibrator calls run on a
 *  background worker, so callers never block on them.
 *
 *  Each pulse is a 5-second effect that the OS ends on its own. Strength maps
 *  to amplitude where the vibrator supports amplitude control. Otherwise it
 *  maps to on/off PWM, and 100% or more plays at the default amplitude. */
object DeviceRumble {
    /** Length of every pulse; a new pulse replaces the running one. */
    private const val MAX_PULSE_MS = 5000L
    /** PWM period for devices without amplitude control. */
    private const val PULSE_PERIOD_MS = 20L
    /** Minimum ON width of the PWM fallback. */
    private const val MIN_PULSE_ON_MS = 3L
    /** How long after a stop the motor still counts as buzzing. */
    private const val SETTLE_NS = 120_000_000L

    private var vibrator: Vibrator? = null
    /** Worker thread that makes every vibrator call. */
    private val worker by lazy {
        HandlerThread("DeviceRumble").apply { start() }.looper.let(::Handler)
    }
    /** Long.MAX_VALUE while a pulse plays; after stop() it is the end of the
     *  settle time. */
    @Volatile private var buzzingUntilNs = 0L
    private var active = false
    /**
     * Starts paused, so no pulse plays until setPaused(false) is called.
     */
    private var paused = true

    /** True while the motor is playing a pulse or still settling after a
     *  stop. The caller supplies the timestamp. */
    fun isBuzzing(nowNs: Long) = nowNs < buzzingUntilNs

    /**
     * Read under the same lock that attach() writes with.
     */
    val canVibrate: Boolean get() = synchronized(this) { vibrator != null }

    @Synchronized
    fun attach(context: Context) {
        val v = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(VibratorManager::class.java)?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        }
        // Only keep a vibrator that reports actual hardware.
        vibrator = v?.takeIf { it.hasVibrator() }
    }

    /** Pausing stops the current pulse on the worker; update() ignores
     *  pulses while paused. */
    @Synchronized
    fun setPaused(value: Boolean) {
        paused = value
        // Posted rather than run here, so the stop runs after any strength updates already queued.
        if (value) worker.post { update(0) }
    }

    /** Queues a strength change on the worker; 0 or less stops the pulse. */
    fun setStrength(strengthPercent: Int) {
        worker.post { update(strengthPercent) }
    }

    /** Worker only. Reads paused when it runs, not when it was posted. */
    @Synchronized
    private fun update(strengthPercent: Int) {
        // Paused is read when the update runs, so a strength posted before a pause stops the pulse
        // instead of playing it.
        if (strengthPercent <= 0 || paused) { stop(); return }
        val vib = vibrator ?: return
        val effect = if (vib.hasAmplitudeControl()) {
            // Strength is capped at 200%, and the amplitude is clamped to 1..255.
            val amp = (strengthPercent.coerceAtMost(200) * 128 / 100).coerceIn(1, 255)
            VibrationEffect.createOneShot(MAX_PULSE_MS, amp)
        } else {
            // No amplitude control: strength sets the PWM ON width, at least
            // MIN_PULSE_ON_MS, within PULSE_PERIOD_MS.
            if (strengthPercent >= 100) VibrationEffect.createOneShot(MAX_PULSE_MS, -1)
            else {
                // For example 50% gives 10 ms on and 10 ms off, and 10% gives 2 ms, raised to 3 ms
                // on with 17 ms off. The 500 timings make 250 periods of 20 ms, which matches
                // MAX_PULSE_MS.
                val onMs = (strengthPercent * PULSE_PERIOD_MS / 100).coerceAtLeast(MIN_PULSE_ON_MS)
                val offMs = (PULSE_PERIOD_MS - onMs).coerceAtLeast(0)
                // Alternating off/on timings, starting at once.
                VibrationEffect.createWaveform(
                    LongArray(500) { i -> if (i % 2 == 0) offMs else onMs }.also { it[0] = 0L },
                    -1
                )
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            vib.vibrate(effect, VibrationAttributes.createForUsage(VibrationAttributes.USAGE_MEDIA))
        else
            vib.vibrate(effect)
        // Lets stop() skip the cancel when nothing was started.
        active = true
        // Stays buzzing until stop() sets the settle deadline.
        buzzingUntilNs = Long.MAX_VALUE
    }

    /** Worker only. */
    private fun stop() {
        if (!active) return
        active = false
        vibrator?.cancel()
        // Measured on elapsedRealtimeNanos, so isBuzzing() callers must pass a timestamp from the
        // same clock.
        buzzingUntilNs = SystemClock.elapsedRealtimeNanos() + SETTLE_NS
    }
}
