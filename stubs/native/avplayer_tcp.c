/*
 * Stand-in for libavplayer_tcp, the camera SDK's playback player behind
 * com.jieli.lib.stream.tools.StreamPlayer. It has no stream engine: a player is only made and
 * destroyed, it connects to nothing, so nothing is played or downloaded and no thumbnail arrives.
 */
#include <jni.h>
#include <stdio.h>

#define PLAYER(ret, name, ...) \
    JNIEXPORT ret JNICALL Java_com_jieli_lib_stream_tools_StreamPlayer_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)

PLAYER(jboolean, playerNew) { return JNI_TRUE; }
PLAYER(jboolean, playerDestroy) { return JNI_TRUE; }
PLAYER(jboolean, playerIsPaused) { return JNI_FALSE; }
PLAYER(jboolean, playerIsPlaying) { return JNI_FALSE; }
PLAYER(jboolean, playerIsOpenBuffer) { return JNI_FALSE; }
PLAYER(void, playerSetPause) { }
PLAYER(void, playerSetPlay) { }
PLAYER(jboolean, playerConnect, jint icmd, jstring ip, jint port) {
    fprintf(stderr, "avplayer_tcp stand-in: no stream engine, command %d connects to nothing\n", (int) icmd);
    return JNI_FALSE;
}
PLAYER(jboolean, playerDisconnect) { return JNI_TRUE; }
PLAYER(jboolean, thumbnailClientRequestConnect, jstring ip, jint port) { return JNI_FALSE; }
PLAYER(void, thumbnailClientRequestClose) { }
PLAYER(void, playerToggleBuffer, jint on) { }
