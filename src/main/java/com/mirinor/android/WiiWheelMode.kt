package com.mirinor.android

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Surface
import android.view.WindowManager
import com.mirinor.android.touch.TouchInputBridge
import java.io.File
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.sin

/**
 * Makes the phone act as a sideways-held Wii Remote. Each accelerometer sample is rotated
 * into the display's frame and then into the recentered remote frame; the smoothed gravity
 * feeds the remote's accelerometer, the right axis drives steering, and shakes add motion
 * and trigger trick pulses.
 */
class WiiWheelMode(private val context: Context) : SensorEventListener {
    private val sensorManager = context.getSystemService(SensorManager::class.java)
    private val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    val sensorAvailable get() = sensor != null

    // Smoothed gravity in the remote frame, in g.
    private val gravity = FloatArray(3)
    // Roll captured on recenter; samples are rotated by it so the captured hold is neutral.
    private var cosCenter = 1f
    private var sinCenter = 0f
    /**
     * recenter() may set this from a thread other than the sensor callback's.
     */
    @Volatile
    private var recenterPending = true

    /** Game-specific shaping, persisted in the config file. */
    var mode: Int
        get() {
            val file = configFile(context)
            if (!file.isFile) return MODE_OFF
            // Non-numeric or out-of-range content falls back to MODE_OFF.
            return file.readText().trim().toIntOrNull()?.takeIf { it in MODE_OFF..MODE_SHAKE_ONLY }
                ?: MODE_OFF
        }
        set(value) {
            val file = configFile(context)
            file.parentFile?.mkdirs()
            file.writeText("${value}\n")
        }

    // Captured once at construction; mode changes apply to the next session.
    val sessionMode: Int = mode

    private var registered = false
    private var lastTimestampNs = 0L
    private var steer = 0f
    private var lastPulseMs = 0L

    fun start() {
        if (registered || sensor == null || sessionMode == MODE_OFF) return
        lastTimestampNs = 0L
        // The first sample after start is spent on recentering and publishes nothing.
        recenterPending = true
        registered = sensorManager?.registerListener(this, sensor, SAMPLING_PERIOD_US) == true
    }

    fun stop() {
        if (!registered) return
        sensorManager?.unregisterListener(this)
        registered = false
    }

    fun recenter() {
        recenterPending = true
    }

    override fun onSensorChanged(event: SensorEvent) {
        val ax = event.values.getOrElse(0) { 0f }
        val ay = event.values.getOrElse(1) { 0f }
        val az = event.values.getOrElse(2) { 0f }
        // Map the device axes onto the current display orientation.
        val rotation = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .defaultDisplay.rotation
        val (sx, sy) = when (rotation) {
            Surface.ROTATION_90 -> -ay to ax
            Surface.ROTATION_180 -> -ax to -ay
            Surface.ROTATION_270 -> ay to -ax
            else -> ax to ay
        }
        val cosC = cosCenter
        val sinC = sinCenter
        // Remote-frame acceleration in g, rotated by the recentered roll.
        val remote = floatArrayOf(
            (sinC * sx + cosC * sy) / SensorManager.GRAVITY_EARTH,
            az / SensorManager.GRAVITY_EARTH,
            (sx * cosC - sy * sinC) / SensorManager.GRAVITY_EARTH
        )
        // dt is 0 on the first sample, so follow returns 1 and gravity snaps to it.
        val dt = if (lastTimestampNs == 0L) 0f else (event.timestamp - lastTimestampNs) / 1_000_000_000f
        lastTimestampNs = event.timestamp
        val buzzing = DeviceRumble.isBuzzing(event.timestamp)
        // At 100 Hz, dt = 0.01 s gives 0.01 / 0.26 ≈ 0.038 of the gap per sample.
        val gravityFollow = follow(dt, GRAVITY_SMOOTHING_SECONDS)
        // Largest deviation of the raw sample from smoothed gravity; ignored while rumbling.
        var shake = 0f
        for (i in 0 until 3) {
            val smoothed = gravity[i] + (remote[i] - gravity[i]) * gravityFollow
            gravity[i] = smoothed
            // In tilt mode the right axis carries steering, so it does not count toward shake.
            if (!buzzing && (sessionMode == MODE_SHAKE_ONLY || i != AXIS_RIGHT)) {
                shake = max(shake, abs(remote[i] - smoothed))
            }
        }
        // Steering follows more slowly while rumbling: 0.2 s instead of 0.04 s, so 0.01 / 0.21 ≈
        // 0.048 per sample instead of 0.2.
        steer += follow(dt, if (buzzing) BUZZ_STEER_SMOOTHING_SECONDS else STEER_SMOOTHING_SECONDS) *
            (remote[AXIS_RIGHT] - steer)
        // The pending flag clears even when the pose is rejected, so a rejected pose keeps the
        // previous center.
        if (recenterPending) {
            val roll = atan2(sx, sy)
            // Only accept a center pose held steadily enough and not rolled too far.
            if (hypot(sx, sy) > SensorManager.GRAVITY_EARTH / 2 && abs(roll) < MAX_CENTER_ROLL) {
                cosCenter = cos(roll)
                sinCenter = sin(roll)
                gravity.fill(0f)
                // Zeroing the timestamp makes the next sample's dt 0, so gravity snaps to the new
                // frame.
                lastTimestampNs = 0L
                steer = 0f
            }
            recenterPending = false
            return
        }
        // Example: 0.3 g shake gives a boost of 0.75; anything below 0.25 g adds nothing.
        val boost = if (shake >= SHAKE_DEADZONE_G) shake * SHAKE_GAIN else 0f
        val nowMs = event.timestamp / 1_000_000L
        // Pulses fire at 0.4 g or more, at most once per 350 ms.
        if (shake >= TRICK_SHAKE_G && nowMs - lastPulseMs >= PULSE_COOLDOWN_MS) {
            lastPulseMs = nowMs
            TouchInputBridge.nativeWiiRemoteTrickPulse()
        }
        if (sessionMode == MODE_SHAKE_ONLY) {
            val magnitude = boost + 1f
            // DIAGONAL is 1/√2; at rest this publishes (0.707, -0.707, 0), scaled up by shake,
            // with no steering.
            TouchInputBridge.nativePublishWiiRemoteMotion(DIAGONAL * magnitude, -DIAGONAL * magnitude, 0f)
        } else {
            val up = gravity[AXIS_UP] + boost
            val toward = gravity[AXIS_TOWARD]
            // This rotates the up/toward pair by 45°; steer goes in the third channel unrotated.
            TouchInputBridge.nativePublishWiiRemoteMotion((up + toward) * DIAGONAL, (toward - up) * DIAGONAL, steer)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit

    private fun follow(dt: Float, constantSeconds: Float) =
        if (dt <= 0f || dt > 0.5f) 1f else dt / (constantSeconds + dt)

    companion object {
        private const val AXIS_UP = 0
        private const val AXIS_TOWARD = 1
        private const val AXIS_RIGHT = 2
        private const val BUZZ_STEER_SMOOTHING_SECONDS = 0.2f
        private const val DIAGONAL = 0.70710677f
        private const val GRAVITY_SMOOTHING_SECONDS = 0.25f
        private const val MAX_CENTER_ROLL = 0.87f
        const val MODE_OFF = 0
        const val MODE_TILT = 1
        const val MODE_SHAKE_ONLY = 2
        private const val PULSE_COOLDOWN_MS = 350L
        private const val SAMPLING_PERIOD_US = 10_000
        private const val SHAKE_DEADZONE_G = 0.25f
        private const val SHAKE_GAIN = 2.5f
        private const val STEER_SMOOTHING_SECONDS = 0.04f
        private const val TRICK_SHAKE_G = 0.4f

        fun configFile(context: Context) = File(context.filesDir, "WiiCompiled/wii_wheel.cfg")
    }
}
