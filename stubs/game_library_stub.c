/* Stand-in for the game's native library (libWiiCompiled.so, libGameCombined.so), which each user
 * builds from their own game. It implements only the JNI calls of TouchInputBridge and prints one
 * line per call with the values it got. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_mirinor_android_touch_TouchInputBridge_nativePublishWiiRemoteMotion(
    JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z) {
    printf("nativePublishWiiRemoteMotion %f %f %f\n", x, y, z);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_mirinor_android_touch_TouchInputBridge_nativeWiiRemoteTrickPulse(
    JNIEnv *env, jclass cls) {
    printf("nativeWiiRemoteTrickPulse\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_mirinor_android_touch_TouchInputBridge_nativeSetButton(
    JNIEnv *env, jclass cls, jint button, jboolean pressed) {
    printf("nativeSetButton %d %d\n", button, pressed);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_mirinor_android_touch_TouchInputBridge_nativeSetStick(
    JNIEnv *env, jclass cls, jfloat x, jfloat y) {
    printf("nativeSetStick %f %f\n", x, y);
    fflush(stdout);
}
