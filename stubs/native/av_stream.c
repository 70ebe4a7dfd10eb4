/*
 * Stand-in for libav_stream, the camera SDK's live-stream player behind
 * com.jieli.lib.stream.tools.AVPlayer. It has no stream engine: a player is only a handle, nothing
 * is received, and onRTStreamReceive is never called. Each call that would start work says so on
 * stderr.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jboolean JNICALL Java_com_jieli_lib_stream_tools_AVPlayer_initNativeID(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    return (*env)->GetMethodID(env, cls, "onRTStreamReceive", "(III[B)V") != NULL;
}

JNIEXPORT jlong JNICALL Java_com_jieli_lib_stream_tools_AVPlayer_DVPlayerNew(JNIEnv *env, jobject self,
        jint channel, jint resolution, jstring ip, jint port) {
    fprintf(stderr, "av_stream stand-in: player for channel %d made, it receives no stream\n", (int) channel);
    return 1;
}

JNIEXPORT void JNICALL Java_com_jieli_lib_stream_tools_AVPlayer_DVPlayerStartProcess(JNIEnv *env, jobject self,
        jlong handle) {
    fprintf(stderr, "av_stream stand-in: no stream engine, nothing is received\n");
}

JNIEXPORT void JNICALL Java_com_jieli_lib_stream_tools_AVPlayer_DVPlayerClearCache(JNIEnv *env, jobject self,
        jlong handle) {
}

JNIEXPORT jboolean JNICALL Java_com_jieli_lib_stream_tools_AVPlayer_setQueueMaxElemsNumber(JNIEnv *env, jobject self,
        jlong handle, jint channel, jint type, jint maxValue) {
    return JNI_TRUE;
}
