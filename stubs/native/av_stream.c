/*
 * Stand-in for libav_stream, the camera SDK's live-stream player behind
 * com.jieli.lib.stream.tools.AVPlayer, on a plain protocol of its own (the one drone.DroneStandIn
 * sends): each UDP datagram to the player's port is one whole frame, four bytes of header
 * (channel, data type, data subtype, 0) and then the frame's data. DVPlayerNew binds the port
 * given as the channel, DVPlayerStartProcess starts a thread that hands each frame to
 * onRTStreamReceive, DVPlayerClearCache drops the frames waiting in the socket, and
 * DVPlayerDestroy stops the thread and closes the socket. Queue limits are not kept.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <netinet/in.h>
#include <unistd.h>

#define MAX_FRAME 65536

static JavaVM *vm;
static jmethodID onReceive;

struct player {
    int fd;
    volatile int stop;
    int started;
    pthread_t thread;
    jobject self;
};

static void fail(JNIEnv *env, const char *what) {
    jclass e = (*env)->FindClass(env, "com/jieli/lib/stream/tools/AVPlayerException");
    if (e != NULL) (*env)->ThrowNew(env, e, what);
}

JNIEXPORT jboolean JNICALL Java_com_jieli_lib_stream_tools_AVPlayer_initNativeID(JNIEnv *env, jobject self) {
    (*env)->GetJavaVM(env, &vm);
    jclass cls = (*env)->GetObjectClass(env, self);
    onReceive = (*env)->GetMethodID(env, cls, "onRTStreamReceive", "(III[B)V");
    return onReceive != NULL;
}

JNIEXPORT jlong JNICALL Java_com_jieli_lib_stream_tools_AVPlayer_DVPlayerNew(JNIEnv *env, jobject self,
        jint channel, jint resolution, jstring ip, jint port) {
    int fd = socket(AF_INET, SOCK_DGRAM, 0);
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_ANY);
    addr.sin_port = htons((unsigned short) channel);
    if (fd < 0 || bind(fd, (struct sockaddr *) &addr, sizeof addr) != 0) {
        if (fd >= 0) close(fd);
        fail(env, "av_stream stand-in: cannot bind the stream port");
        return -1;
    }
    /* the receive thread wakes this often to see whether it is to stop */
    struct timeval wake = {0, 200000};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &wake, sizeof wake);
    struct player *p = calloc(1, sizeof *p);
    p->fd = fd;
    p->self = (*env)->NewGlobalRef(env, self);
    return (jlong) (intptr_t) p;
}

static void *receive(void *arg) {
    struct player *p = arg;
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    unsigned char *buf = malloc(MAX_FRAME);
    while (!p->stop) {
        ssize_t n = recv(p->fd, buf, MAX_FRAME, 0);
        if (n <= 4) continue;
        jbyteArray data = (*env)->NewByteArray(env, (jsize) (n - 4));
        (*env)->SetByteArrayRegion(env, data, 0, (jsize) (n - 4), (const jbyte *) buf + 4);
        (*env)->CallVoidMethod(env, p->self, onReceive, (jint) buf[0], (jint) buf[1], (jint) buf[2], data);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->DeleteLocalRef(env, data);
    }
    free(buf);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_jieli_lib_stream_tools_AVPlayer_DVPlayerStartProcess(JNIEnv *env, jobject self,
        jlong handle) {
    struct player *p = (struct player *) (intptr_t) handle;
    if (handle == -1 || p->started) return;
    p->started = pthread_create(&p->thread, NULL, receive, p) == 0;
}

JNIEXPORT void JNICALL Java_com_jieli_lib_stream_tools_AVPlayer_DVPlayerClearCache(JNIEnv *env, jobject self,
        jlong handle) {
    if (handle == -1) return;
    struct player *p = (struct player *) (intptr_t) handle;
    char b;
    while (recv(p->fd, &b, 1, MSG_DONTWAIT | MSG_TRUNC) >= 0) {
    }
}

JNIEXPORT void JNICALL Java_com_jieli_lib_stream_tools_AVPlayer_DVPlayerDestroy(JNIEnv *env, jobject self,
        jlong handle) {
    if (handle == -1) return;
    struct player *p = (struct player *) (intptr_t) handle;
    p->stop = 1;
    if (p->started) pthread_join(p->thread, NULL);
    close(p->fd);
    (*env)->DeleteGlobalRef(env, p->self);
    free(p);
}

JNIEXPORT jboolean JNICALL Java_com_jieli_lib_stream_tools_AVPlayer_setQueueMaxElemsNumber(JNIEnv *env, jobject self,
        jlong handle, jint channel, jint type, jint maxValue) {
    return JNI_TRUE;
}
