/*
 * Stand-in for the gender recogniser libgender.so (the com.quadatra.speech.jni.SpeechRecognition
 * natives); no served package does gender recognition. frame_vad is an energy VAD. stream and file
 * estimate the pitch of each voiced 40 ms window by autocorrelation and take the median: below 165 Hz
 * gives 1, otherwise 2; no voiced window gives 0 (failure). file reads 16-bit PCM WAV (first channel).
 * init ignores the model file. Resampling is linear; the wave helpers are plain.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define VAD_RMS 300.0
#define SPLIT_HZ 165.0

typedef struct { int rate; } engine;
typedef struct { int in, out; } resampler;

static double rms(const short *x, int n) {
    double e = 0;
    for (int i = 0; i < n; i++) e += (double) x[i] * x[i];
    return n > 0 ? sqrt(e / n) : 0;
}

static int cmp_double(const void *a, const void *b) {
    double d = *(const double *) a - *(const double *) b;
    return d < 0 ? -1 : d > 0;
}

/* gender from the median pitch of the voiced windows of mono samples; 0 if none is voiced */
static int gender_of(const short *x, int n, int rate) {
    int win = rate / 25, hop = rate / 50, minLag = rate / 400, maxLag = rate / 60;
    double *f0 = malloc(sizeof(double) * (n / hop + 1));
    double *r = malloc(sizeof(double) * (maxLag + 2));
    int count = 0;
    for (int s = 0; s + win <= n; s += hop) {
        const short *w = x + s;
        if (rms(w, win) < VAD_RMS) continue;
        double best = 0;
        for (int lag = minLag; lag <= maxLag + 1; lag++) {
            double c = 0, e1 = 0, e2 = 0;
            for (int i = 0; i + lag < win; i++) {
                c += (double) w[i] * w[i + lag];
                e1 += (double) w[i] * w[i];
                e2 += (double) w[i + lag] * w[i + lag];
            }
            r[lag] = e1 > 0 && e2 > 0 ? c / sqrt(e1 * e2) : 0;
            if (lag <= maxLag && r[lag] > best) best = r[lag];
        }
        if (best < 0.5) continue;
        /* the first peak near the best one, so that a multiple of the period is not taken */
        for (int lag = minLag + 1; lag <= maxLag; lag++) {
            if (r[lag] >= 0.9 * best && r[lag] >= r[lag - 1] && r[lag] >= r[lag + 1]) {
                f0[count++] = (double) rate / lag;
                break;
            }
        }
    }
    int gender = 0;
    if (count > 0) {
        qsort(f0, count, sizeof(double), cmp_double);
        gender = f0[count / 2] < SPLIT_HZ ? 1 : 2;
    }
    free(f0);
    free(r);
    return gender;
}

static unsigned le(const unsigned char *p, int bytes) {
    unsigned v = 0;
    for (int i = bytes - 1; i >= 0; i--) v = v << 8 | p[i];
    return v;
}

/* reads a 16-bit PCM WAV: para = rate, channels, bits, samples per channel; samples (first channel)
 * are returned when wanted. 0 on success, -1 otherwise. */
static int read_wav(const char *path, int para[4], short **samples) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return -1;
    unsigned char h[16];
    int ret = -1, fmt = 0;
    if (fread(h, 1, 12, f) == 12 && !memcmp(h, "RIFF", 4) && !memcmp(h + 8, "WAVE", 4)) {
        while (fread(h, 1, 8, f) == 8) {
            long size = le(h + 4, 4);
            if (!memcmp(h, "fmt ", 4) && size >= 16 && fread(h, 1, 16, f) == 16) {
                fmt = le(h, 2) == 1 && le(h + 14, 2) == 16;
                para[0] = le(h + 4, 4);
                para[1] = le(h + 2, 2);
                para[2] = 16;
                fseek(f, size - 16 + (size & 1), SEEK_CUR);
            } else if (!memcmp(h, "data", 4) && fmt && para[1] > 0 && para[0] > 0) {
                int ch = para[1];
                short *all = malloc(size + 2);
                if (all == NULL) break;
                long n = fread(all, 2, size / 2, f) / ch;
                para[3] = (int) n;
                if (samples != NULL) {
                    for (long i = 0; i < n; i++) all[i] = all[i * ch];
                    *samples = all;
                } else {
                    free(all);
                }
                ret = 0;
                break;
            } else {
                fseek(f, size + (size & 1), SEEK_CUR);
            }
        }
    }
    fclose(f);
    return ret;
}

JNIEXPORT jlong JNICALL Java_com_quadatra_speech_jni_SpeechRecognition_gender_1recognition_1init(JNIEnv *env,
        jobject thiz, jint sampleRate, jint frameSize, jstring modelPath) {
    engine *e = malloc(sizeof(engine));
    if (e == NULL) return -1;
    e->rate = sampleRate > 0 ? sampleRate : 16000;
    return (jlong) (intptr_t) e;
}

JNIEXPORT void JNICALL Java_com_quadatra_speech_jni_SpeechRecognition_gender_1recognition_1close(JNIEnv *env,
        jobject thiz, jlong handle) {
    if (handle > 0) free((engine *) (intptr_t) handle);
}

JNIEXPORT jint JNICALL Java_com_quadatra_speech_jni_SpeechRecognition_gender_1recognition_1file(JNIEnv *env,
        jobject thiz, jstring path) {
    if (path == NULL) return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int para[4] = {0};
    short *x = NULL;
    int ret = read_wav(p, para, &x);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (ret != 0) return -1;
    ret = gender_of(x, para[3], para[0]);
    free(x);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_quadatra_speech_jni_SpeechRecognition_gender_1recognition_1frame_1vad(JNIEnv *env,
        jobject thiz, jlong handle, jshortArray in, jshortArray out) {
    jsize n = (*env)->GetArrayLength(env, in), m = (*env)->GetArrayLength(env, out);
    jshort *x = (*env)->GetShortArrayElements(env, in, NULL);
    (*env)->SetShortArrayRegion(env, out, 0, n < m ? n : m, x);
    int voiced = rms(x, n) >= VAD_RMS;
    (*env)->ReleaseShortArrayElements(env, in, x, JNI_ABORT);
    return voiced;
}

JNIEXPORT jint JNICALL Java_com_quadatra_speech_jni_SpeechRecognition_gender_1recognition_1stream(JNIEnv *env,
        jobject thiz, jlong handle, jshortArray pcm, jint length) {
    int rate = handle > 0 ? ((engine *) (intptr_t) handle)->rate : 16000;
    jsize n = (*env)->GetArrayLength(env, pcm);
    jshort *x = (*env)->GetShortArrayElements(env, pcm, NULL);
    int gender = gender_of(x, length < n ? length : n, rate);
    (*env)->ReleaseShortArrayElements(env, pcm, x, JNI_ABORT);
    return gender;
}

/* copies the recording into the wrap buffer; returns the number of samples copied */
JNIEXPORT jint JNICALL Java_com_quadatra_speech_jni_SpeechRecognition_gender_1recognition_1wave_1write(JNIEnv *env,
        jobject thiz, jshortArray rec, jint recLen, jshortArray wrap, jint wrapLen) {
    int n = recLen < wrapLen ? recLen : wrapLen;
    jshort *x = (*env)->GetShortArrayElements(env, rec, NULL);
    (*env)->SetShortArrayRegion(env, wrap, 0, n, x);
    (*env)->ReleaseShortArrayElements(env, rec, x, JNI_ABORT);
    return n;
}

JNIEXPORT jlong JNICALL Java_com_quadatra_speech_jni_SpeechRecognition_gender_1resample_1init(JNIEnv *env,
        jobject thiz, jint in, jint out) {
    if (in <= 0 || out <= 0) return -1;
    resampler *r = malloc(sizeof(resampler));
    r->in = in;
    r->out = out;
    return (jlong) (intptr_t) r;
}

JNIEXPORT jint JNICALL Java_com_quadatra_speech_jni_SpeechRecognition_gender_1resample_1do(JNIEnv *env,
        jobject thiz, jlong handle, jshortArray in, jint inLen, jshortArray out) {
    if (handle <= 0 || inLen <= 0) return -1;
    resampler *r = (resampler *) (intptr_t) handle;
    long n = (long) inLen * r->out / r->in, cap = (*env)->GetArrayLength(env, out);
    n = n < cap ? n : cap;
    jshort *x = (*env)->GetShortArrayElements(env, in, NULL);
    jshort *y = (*env)->GetShortArrayElements(env, out, NULL);
    for (long i = 0; i < n; i++) {
        double pos = (double) i * r->in / r->out;
        long k = (long) pos;
        double t = pos - k;
        y[i] = (jshort) (k + 1 < inLen ? x[k] * (1 - t) + x[k + 1] * t : x[inLen - 1]);
    }
    (*env)->ReleaseShortArrayElements(env, in, x, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, out, y, 0);
    return (jint) n;
}

JNIEXPORT void JNICALL Java_com_quadatra_speech_jni_SpeechRecognition_gender_1resample_1close(JNIEnv *env,
        jobject thiz, jlong handle) {
    if (handle > 0) free((resampler *) (intptr_t) handle);
}

JNIEXPORT jint JNICALL Java_com_quadatra_speech_jni_SpeechRecognition_gender_1wave_1readheader(JNIEnv *env,
        jobject thiz, jstring wav, jintArray para) {
    const char *p = (*env)->GetStringUTFChars(env, wav, NULL);
    jint v[4] = {0};
    int ret = read_wav(p, v, NULL);
    (*env)->ReleaseStringUTFChars(env, wav, p);
    jsize n = (*env)->GetArrayLength(env, para);
    if (ret == 0) (*env)->SetIntArrayRegion(env, para, 0, n < 4 ? n : 4, v);
    return ret;
}

/* writes a 44-byte header of 16-bit PCM with an empty data chunk */
JNIEXPORT jint JNICALL Java_com_quadatra_speech_jni_SpeechRecognition_gender_1wave_1writeheader(JNIEnv *env,
        jobject thiz, jstring fname, jint type, jint rate, jint ch) {
    const char *p = (*env)->GetStringUTFChars(env, fname, NULL);
    FILE *f = fopen(p, "wb");
    (*env)->ReleaseStringUTFChars(env, fname, p);
    if (f == NULL) return -1;
    unsigned v[] = {36, 16, 1 | ch << 16, rate, rate * ch * 2, (ch * 2) | 16 << 16, 0};
    unsigned char h[44];
    memcpy(h, "RIFF....WAVEfmt ....................data....", 44);
    int at[] = {4, 16, 20, 24, 28, 32, 40};
    for (int i = 0; i < 7; i++)
        for (int b = 0; b < 4; b++) h[at[i] + b] = v[i] >> (8 * b) & 0xff;
    int ret = fwrite(h, 1, 44, f) == 44 ? 0 : -1;
    fclose(f);
    return ret;
}
