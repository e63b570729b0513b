/*
 * Replaces TouchInputBridge's native methods during Robolectric tests and records each call as a
 * short string in one static list. The list can then be compared whole.
 */
package com.mirinor.android.touch

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Stands in for the game's side of the bridge and keeps what it receives. */
@Implements(TouchInputBridge::class)
class ShadowTouchInputBridge {
    companion object {
        /**
         * Static and unsynchronized, so it keeps entries across tests until cleared.
         */
        val calls = mutableListOf<String>()

        @JvmStatic @Implementation
        fun nativePublishWiiRemoteMotion(x: Float, y: Float, z: Float) { calls += "motion" }

        @JvmStatic @Implementation
        fun nativeWiiRemoteTrickPulse() { calls += "trick" }

        @JvmStatic @Implementation
        fun nativeSetButton(button: Int, pressed: Boolean) { calls += "button $button $pressed" }

        @JvmStatic @Implementation
        fun nativeSetStick(x: Float, y: Float) { calls += "stick $x $y" }
    }
}
