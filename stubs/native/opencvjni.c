/* Stand-in for the app's detection and stitching library libopencvjni.so (com.nortavel.openCVJni).
 * Stitching is handed on to OpenCV's Stitcher (org.bytedeco:opencv): addImage, stitchImageStart and
 * stitchImageRelease call the same-named static methods of the Java stand-in com.nortavel.Stitching.
 * Detection stays a plain stand-in that finds nothing (an empty result): it runs the maker's own
 * trained models, which can't be had. */
#include <jni.h>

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
    jclass s = (*env)->FindClass(env, "com/nortavel/Stitching");
    return (*env)->CallStaticIntMethod(env, s, (*env)->GetStaticMethodID(env, s, "addImage", "(J)I"), mat);
}

JNIEXPORT jint JNICALL Java_com_nortavel_openCVJni_stitchImageStart(JNIEnv *env, jclass c, jlong src, jlong dst) {
    jclass s = (*env)->FindClass(env, "com/nortavel/Stitching");
    return (*env)->CallStaticIntMethod(env, s, (*env)->GetStaticMethodID(env, s, "stitchImageStart", "(JJ)I"),
                                       src, dst);
}

JNIEXPORT void JNICALL Java_com_nortavel_openCVJni_stitchImageRelease(JNIEnv *env, jclass c) {
    jclass s = (*env)->FindClass(env, "com/nortavel/Stitching");
    (*env)->CallStaticVoidMethod(env, s, (*env)->GetStaticMethodID(env, s, "stitchImageRelease", "()V"));
}
