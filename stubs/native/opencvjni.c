/* Stand-in for the app's detection and stitching library libopencvjni.so (com.nortavel.openCVJni):
 * no detector or stitcher runs here. Detection finds nothing (an empty result), adding an image
 * succeeds, and stitching returns OpenCV's Stitcher::ERR_NEED_MORE_IMGS. */
#include <jni.h>

#define ERR_NEED_MORE_IMGS 1

JNIEXPORT jstring JNICALL Java_com_nortavel_openCVJni_DeteFaceAndPlam(JNIEnv *env, jclass c, jlong mat) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_nortavel_openCVJni_DeteFaceAndPlamInit(JNIEnv *env, jclass c, jstring dir) {
}

JNIEXPORT void JNICALL Java_com_nortavel_openCVJni_SetInixy(JNIEnv *env, jclass c, jint x, jint y) {
}

JNIEXPORT void JNICALL Java_com_nortavel_openCVJni_SetModel(JNIEnv *env, jclass c, jint model) {
}

JNIEXPORT jint JNICALL Java_com_nortavel_openCVJni_addImage(JNIEnv *env, jclass c, jlong mat) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_nortavel_openCVJni_stitchImageStart(JNIEnv *env, jclass c, jlong src, jlong dst) {
    return ERR_NEED_MORE_IMGS;
}

JNIEXPORT void JNICALL Java_com_nortavel_openCVJni_stitchImageRelease(JNIEnv *env, jclass c) {
}
