/*
 * Stand-in for the game's own native library libcocos2dlua.so (the engine and the game's C++ are not
 * rebuilt here). It holds only the three org.cocos2dx.lua.Mp3Formater natives, over LAME (libmp3lame):
 * 16-bit little-endian PCM in, MP3 out. encodeFile returns 0 on success.
 */
#include <jni.h>
#include <stdio.h>
#include <lame/lame.h>

static lame_global_flags *lame = NULL;
static int channels = 1;

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Mp3Formater_initEncoder(JNIEnv *env, jclass cls,
        jint numChannels, jint sampleRate, jint bitRate, jint mode, jint quality) {
    if (lame != NULL) {
        lame_close(lame);
    }
    channels = numChannels == 2 ? 2 : 1;
    lame = lame_init();
    lame_set_num_channels(lame, channels);
    lame_set_in_samplerate(lame, sampleRate);
    lame_set_brate(lame, bitRate);
    lame_set_mode(lame, (MPEG_mode) mode);
    lame_set_quality(lame, quality);
    lame_init_params(lame);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Mp3Formater_destroyEncoder(JNIEnv *env, jclass cls) {
    if (lame != NULL) {
        lame_close(lame);
        lame = NULL;
    }
}

JNIEXPORT jint JNICALL Java_org_cocos2dx_lua_Mp3Formater_encodeFile(JNIEnv *env, jclass cls,
        jstring srcPath, jstring dstPath) {
    if (lame == NULL) {
        return -1;
    }
    const char *src = (*env)->GetStringUTFChars(env, srcPath, NULL);
    const char *dst = (*env)->GetStringUTFChars(env, dstPath, NULL);
    FILE *in = fopen(src, "rb");
    FILE *out = in != NULL ? fopen(dst, "wb") : NULL;
    (*env)->ReleaseStringUTFChars(env, srcPath, src);
    (*env)->ReleaseStringUTFChars(env, dstPath, dst);
    if (out == NULL) {
        if (in != NULL) {
            fclose(in);
        }
        return -1;
    }
    short pcm[8192];
    unsigned char mp3[8192 * 5 / 4 + 7200];
    size_t read;
    int written, ret = 0;
    while ((read = fread(pcm, sizeof(short), 8192, in)) > 0) {
        int frames = (int) read / channels;
        if (channels == 2) {
            written = lame_encode_buffer_interleaved(lame, pcm, frames, mp3, sizeof(mp3));
        } else {
            written = lame_encode_buffer(lame, pcm, pcm, frames, mp3, sizeof(mp3));
        }
        if (written < 0) {
            ret = -1;
            break;
        }
        fwrite(mp3, 1, written, out);
    }
    written = lame_encode_flush(lame, mp3, sizeof(mp3));
    if (written > 0) {
        fwrite(mp3, 1, written, out);
    }
    fclose(in);
    fclose(out);
    return ret;
}
