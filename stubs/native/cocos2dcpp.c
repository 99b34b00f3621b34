/*
 * Stand-in for the game's native library, libcocos2dcpp.so (the cocos2d-x C++ game is not rebuilt).
 * It implements the natives of LastFish and ControlAdapterSphero; each prints its name and
 * arguments on one line to standard error, so a run shows what the game would receive.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_net_mivatix_lastfish_LastFish_nativeOnSpheroStatusChanged(JNIEnv *env, jclass cls, jint status) {
    fprintf(stderr, "LastFish.nativeOnSpheroStatusChanged %d\n", (int) status);
}

JNIEXPORT void JNICALL Java_net_mivatix_lastfish_LastFish_nativeHandleSpheroStreaming(JNIEnv *env, jclass cls, jfloat x, jfloat y) {
    fprintf(stderr, "LastFish.nativeHandleSpheroStreaming %f %f\n", x, y);
}

JNIEXPORT void JNICALL Java_net_mivatix_lastfish_ControlAdapterSphero_nativeFallbackToAccelerometer(JNIEnv *env, jclass cls) {
    fprintf(stderr, "ControlAdapterSphero.nativeFallbackToAccelerometer\n");
}

JNIEXPORT void JNICALL Java_net_mivatix_lastfish_ControlAdapterSphero_nativeOnSpheroStatusChanged(JNIEnv *env, jclass cls, jint status) {
    fprintf(stderr, "ControlAdapterSphero.nativeOnSpheroStatusChanged %d\n", (int) status);
}

JNIEXPORT void JNICALL Java_net_mivatix_lastfish_ControlAdapterSphero_nativeHandleSpheroStreaming(JNIEnv *env, jclass cls, jfloat x, jfloat y) {
    fprintf(stderr, "ControlAdapterSphero.nativeHandleSpheroStreaming %f %f\n", x, y);
}
