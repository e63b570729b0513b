package com.mirinor.android.touch

/** The Kotlin side of the JNI bridge into the game's native library, which the game screen loads. */
object TouchInputBridge {
    @JvmStatic external fun nativePublishWiiRemoteMotion(x: Float, y: Float, z: Float)
    @JvmStatic external fun nativeWiiRemoteTrickPulse()
    @JvmStatic external fun nativeSetButton(button: Int, pressed: Boolean)
    @JvmStatic external fun nativeSetStick(x: Float, y: Float)
}
