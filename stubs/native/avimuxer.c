/*
 * Stand-in for libavimuxer, the camera SDK's AVI muxer behind com.jieli.lib.stream.tools.AVIStreamer.
 * It has no muxer: settings are accepted, but starting a recording and adding data return false
 * (nothing is written), which stderr also says, and onRecordStart/onRecordEnd are never called.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jboolean JNICALL Java_com_jieli_lib_stream_tools_AVIStreamer_nativeInitId(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    return (*env)->GetMethodID(env, cls, "onRecordStart", "(Ljava/lang/String;)V") != NULL
            && (*env)->GetMethodID(env, cls, "onRecordEnd", "(Ljava/lang/String;I)V") != NULL;
}

JNIEXPORT jlong JNICALL Java_com_jieli_lib_stream_tools_AVIStreamer_nativeNew(JNIEnv *env, jobject self) {
    return 1;
}

JNIEXPORT jboolean JNICALL Java_com_jieli_lib_stream_tools_AVIStreamer_nativeConfigureVideo(JNIEnv *env, jobject self,
        jlong handle, jint width, jint height, jint fps) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_jieli_lib_stream_tools_AVIStreamer_nativeConfigureAudio(JNIEnv *env, jobject self,
        jlong handle, jint sampleRate, jint channels, jint bits) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_jieli_lib_stream_tools_AVIStreamer_nativeSetDurationAndSize(JNIEnv *env,
        jobject self, jlong handle, jlong duration, jint size) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_jieli_lib_stream_tools_AVIStreamer_nativeSetFilePath(JNIEnv *env, jobject self,
        jlong handle, jstring path) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_jieli_lib_stream_tools_AVIStreamer_nativeAddData(JNIEnv *env, jobject self,
        jlong handle, jint type, jbyteArray data, jint size) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_jieli_lib_stream_tools_AVIStreamer_nativeStartRecording(JNIEnv *env,
        jobject self, jlong handle) {
    fprintf(stderr, "avimuxer stand-in: no AVI muxer, nothing is recorded\n");
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_jieli_lib_stream_tools_AVIStreamer_nativeStopRecording(JNIEnv *env,
        jobject self, jlong handle) {
    return JNI_TRUE;
}
