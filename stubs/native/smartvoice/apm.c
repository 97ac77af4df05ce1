/*
 * Stand-in for libsmartvoice.so (the native side of com.smart.audio.Apm), part 1: the APM instance
 * (echo cancellation, noise suppression, AGC and VAD over speexdsp) and OpenSL ES capture.
 * There is no audio device, so OpenSL ES capture is emulated by a timed thread that delivers frames of
 * exactly `samples` shorts through Apm.process_opensles_callback_recorddata (and queues them for
 * process_opensles_getrecorddata): silence, or raw 16-bit mono PCM at the APM rate, in host byte
 * order, read once from the file named by the environment variable SMARTVOICE_CAPTURE_PCM.
 * Natives that no Java caller reaches are left out (JNI binds on first call).
 * Native threads call Java through a global class reference taken on the Java thread.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <speex/speex_echo.h>
#include <speex/speex_preprocess.h>

#define APM(name) Java_com_smart_audio_Apm_##name
#define RING_SIZE 48000

typedef struct { short buf[RING_SIZE]; int r, w, n; } ring_t;

typedef struct {
    pthread_mutex_t lock;          /* guards the speex states and the rings */
    int rate, samples;
    SpeexEchoState *echo;
    SpeexPreprocessState *pre;     /* denoise/AGC/VAD of ProcessData */
    SpeexPreprocessState *vad;     /* VAD only (no denoise), for vad_active_voice_run */
    int analog_level, echo_disabled;
    ring_t rec, far;
    volatile int recording;
    pthread_t rec_thread;
    FILE *capture;
} apm_t;

static JavaVM *jvm;
static jclass apm_class;
static jmethodID mid_recorddata;
static jfieldID fid_obj;

static apm_t *get(JNIEnv *env, jobject thiz) {
    return fid_obj ? (apm_t *)(intptr_t)(*env)->GetLongField(env, thiz, fid_obj) : NULL;
}

/* writes n samples, dropping the oldest when full */
static void ring_write(ring_t *q, const short *s, int n) {
    for (int i = 0; i < n; i++) {
        q->buf[q->w] = s[i];
        q->w = (q->w + 1) % RING_SIZE;
        if (q->n == RING_SIZE) q->r = (q->r + 1) % RING_SIZE; else q->n++;
    }
}

/* reads exactly n samples, or nothing */
static int ring_read(ring_t *q, short *s, int n) {
    if (q->n < n) return 0;
    for (int i = 0; i < n; i++) {
        s[i] = q->buf[q->r];
        q->r = (q->r + 1) % RING_SIZE;
    }
    q->n -= n;
    return n;
}

static void free_states(apm_t *a) {
    if (a->echo) speex_echo_state_destroy(a->echo);
    if (a->pre) speex_preprocess_state_destroy(a->pre);
    if (a->vad) speex_preprocess_state_destroy(a->vad);
    a->echo = NULL; a->pre = NULL; a->vad = NULL;
}

/* runs the preprocessor on one frame in place; speech when its speech probability reaches 35 %
 * (speex's own VAD start level; its SET_VAD switch is a deprecated hack) */
static int run_vad(SpeexPreprocessState *st, short *frame) {
    int prob = 0;
    speex_preprocess_run(st, frame);
    speex_preprocess_ctl(st, SPEEX_PREPROCESS_GET_PROB, &prob);
    return prob >= 35;
}

JNIEXPORT jint JNICALL APM(CreateApmInstance)(JNIEnv *env, jobject thiz, jint type) {
    if (!apm_class) {
        jclass cls = (*env)->GetObjectClass(env, thiz);
        (*env)->GetJavaVM(env, &jvm);
        mid_recorddata = (*env)->GetStaticMethodID(env, cls, "process_opensles_callback_recorddata", "(I[S)V");
        fid_obj = (*env)->GetFieldID(env, cls, "objData", "J");
        apm_class = (*env)->NewGlobalRef(env, cls);
    }
    apm_t *a = calloc(1, sizeof *a);
    if (!a) return 0;
    pthread_mutex_init(&a->lock, NULL);
    a->rate = 16000;
    a->samples = 160;
    a->analog_level = 128;
    (*env)->SetLongField(env, thiz, fid_obj, (jlong)(intptr_t)a);
    return 1;
}

/* mono only; VAD is always on, so channels and vadLevel are not used */
static jint init_apm(JNIEnv *env, jobject thiz, jint rate, jint samples, jint echoLen, jint agc, jint ns) {
    apm_t *a = get(env, thiz);
    if (!a || rate <= 0 || samples <= 0) return -1;
    int off = 0, dn = ns > 0, ag = agc > 0;
    pthread_mutex_lock(&a->lock);
    free_states(a);
    a->rate = rate;
    a->samples = samples;
    a->echo = speex_echo_state_init(samples, (echoLen > 0 ? echoLen : 200) * rate / 1000);
    speex_echo_ctl(a->echo, SPEEX_ECHO_SET_SAMPLING_RATE, &rate);
    a->pre = speex_preprocess_state_init(samples, rate);
    speex_preprocess_ctl(a->pre, SPEEX_PREPROCESS_SET_DENOISE, &dn);
    speex_preprocess_ctl(a->pre, SPEEX_PREPROCESS_SET_AGC, &ag);
    speex_preprocess_ctl(a->pre, SPEEX_PREPROCESS_SET_ECHO_STATE, a->echo);
    a->vad = speex_preprocess_state_init(samples, rate);
    speex_preprocess_ctl(a->vad, SPEEX_PREPROCESS_SET_DENOISE, &off);
    pthread_mutex_unlock(&a->lock);
    return 0;
}

JNIEXPORT jint JNICALL APM(InitApmInstancex)(JNIEnv *env, jobject thiz, jint rate, jint samples, jint ch,
        jint echoLen, jint agc, jint vad, jint ns) {
    return init_apm(env, thiz, rate, samples, echoLen, agc, ns);
}

/* capture: echo cancellation against queued render data (unless disabled), then denoise/AGC/VAD, in place */
JNIEXPORT jint JNICALL APM(ProcessData)(JNIEnv *env, jobject thiz, jshortArray buf, jint samples, jint ch, jint echoLen) {
    apm_t *a = get(env, thiz);
    if (!a || !a->pre || !buf) return -1;
    int n = (*env)->GetArrayLength(env, buf), f = a->samples;
    if (samples < n) n = samples;
    jshort *p = (*env)->GetShortArrayElements(env, buf, NULL);
    short far[f], out[f];
    pthread_mutex_lock(&a->lock);
    for (int i = 0; i + f <= n; i += f) {
        if (!a->echo_disabled && ring_read(&a->far, far, f)) {
            speex_echo_cancellation(a->echo, p + i, far, out);
            memcpy(p + i, out, sizeof out);
        }
        run_vad(a->pre, p + i);
    }
    pthread_mutex_unlock(&a->lock);
    (*env)->ReleaseShortArrayElements(env, buf, p, 0);
    return 0;
}

static jint reverse(JNIEnv *env, jobject thiz, jshortArray buf, jint samples) {
    apm_t *a = get(env, thiz);
    if (!a || !buf) return -1;
    int n = (*env)->GetArrayLength(env, buf);
    if (samples < n) n = samples;
    jshort *p = (*env)->GetShortArrayElements(env, buf, NULL);
    pthread_mutex_lock(&a->lock);
    ring_write(&a->far, p, n);
    pthread_mutex_unlock(&a->lock);
    (*env)->ReleaseShortArrayElements(env, buf, p, JNI_ABORT);
    return 0;
}

JNIEXPORT jint JNICALL APM(ProcessReverseData___3S)(JNIEnv *env, jobject thiz, jshortArray buf) {
    return reverse(env, thiz, buf, 0x7fffffff);
}

JNIEXPORT jint JNICALL APM(ProcessReverseData___3SI)(JNIEnv *env, jobject thiz, jshortArray buf, jint samples) {
    return reverse(env, thiz, buf, samples);
}

JNIEXPORT jint JNICALL APM(agc_1set_1analog_1level)(JNIEnv *env, jobject thiz, jint level) {
    apm_t *a = get(env, thiz);
    if (!a) return -1;
    a->analog_level = level;
    return 0;
}

/* 1 when any whole frame of buf is speech */
JNIEXPORT jint JNICALL APM(vad_1active_1voice_1run)(JNIEnv *env, jobject thiz, jshortArray buf, jint samples) {
    apm_t *a = get(env, thiz);
    if (!a || !a->vad || !buf) return 0;
    int n = (*env)->GetArrayLength(env, buf), f = a->samples, voiced = 0;
    if (samples < n) n = samples;
    short frame[f];
    pthread_mutex_lock(&a->lock);
    for (int i = 0; i + f <= n; i += f) {
        (*env)->GetShortArrayRegion(env, buf, i, f, frame);
        voiced |= run_vad(a->vad, frame);
    }
    pthread_mutex_unlock(&a->lock);
    return voiced;
}

/* ---------------- OpenSL ES emulation ---------------- */

static void wait_period(struct timespec *next, int samples, int rate) {
    long long ns = next->tv_nsec + (long long)samples * 1000000000LL / rate;
    next->tv_sec += ns / 1000000000LL;
    next->tv_nsec = ns % 1000000000LL;
    clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, next, NULL);
}

static void *record_loop(void *arg) {
    apm_t *a = arg;
    JNIEnv *env;
    if ((*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **)&env, NULL) != JNI_OK) return NULL;
    int n = a->samples;
    short frame[n];
    jshortArray arr = (*env)->NewShortArray(env, n);
    struct timespec next;
    clock_gettime(CLOCK_MONOTONIC, &next);
    while (a->recording) {
        int got = a->capture ? (int)fread(frame, sizeof(short), n, a->capture) : 0;
        if (got < n) memset(frame + got, 0, (n - got) * sizeof(short));
        pthread_mutex_lock(&a->lock);
        ring_write(&a->rec, frame, n);
        pthread_mutex_unlock(&a->lock);
        (*env)->SetShortArrayRegion(env, arr, 0, n, frame);
        (*env)->CallStaticVoidMethod(env, apm_class, mid_recorddata, n, arr);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        wait_period(&next, n, a->rate);
    }
    (*env)->DeleteLocalRef(env, arr);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

/* stops a loop; a call from the loop's own thread (inside a callback) detaches instead of joining */
static void stop_loop(volatile int *flag, pthread_t thread) {
    if (!*flag) return;
    *flag = 0;
    if (pthread_equal(thread, pthread_self())) pthread_detach(thread);
    else pthread_join(thread, NULL);
}

JNIEXPORT void JNICALL APM(process_1opensles_1enable)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT jint JNICALL APM(process_1opensles_1recordstart)(JNIEnv *env, jobject thiz) {
    apm_t *a = get(env, thiz);
    if (!a) return -1;
    if (a->recording) return 0;
    const char *path = getenv("SMARTVOICE_CAPTURE_PCM");
    a->capture = path && *path ? fopen(path, "rb") : NULL;
    a->recording = 1;
    if (pthread_create(&a->rec_thread, NULL, record_loop, a)) {
        a->recording = 0;
        return -1;
    }
    return 0;
}

JNIEXPORT jint JNICALL APM(process_1opensles_1recordstop)(JNIEnv *env, jobject thiz) {
    apm_t *a = get(env, thiz);
    if (!a) return -1;
    stop_loop(&a->recording, a->rec_thread);
    if (a->capture) fclose(a->capture);
    a->capture = NULL;
    return 0;
}

JNIEXPORT jint JNICALL APM(process_1opensles_1isrecordrunning)(JNIEnv *env, jobject thiz) {
    apm_t *a = get(env, thiz);
    return a && a->recording;
}

/* copies data.length queued capture samples, or returns 0 */
JNIEXPORT jint JNICALL APM(process_1opensles_1getrecorddata)(JNIEnv *env, jobject thiz, jshortArray data) {
    apm_t *a = get(env, thiz);
    if (!a || !data) return 0;
    int n = (*env)->GetArrayLength(env, data);
    short tmp[n > 0 ? n : 1];
    pthread_mutex_lock(&a->lock);
    int got = ring_read(&a->rec, tmp, n);
    pthread_mutex_unlock(&a->lock);
    if (got) (*env)->SetShortArrayRegion(env, data, 0, got, tmp);
    return got;
}

JNIEXPORT void JNICALL APM(process_1opensles_1echo_1disable)(JNIEnv *env, jobject thiz, jint disable) {
    apm_t *a = get(env, thiz);
    if (a) a->echo_disabled = disable;
}

JNIEXPORT void JNICALL APM(FreeApmInstance)(JNIEnv *env, jobject thiz) {
    apm_t *a = get(env, thiz);
    if (!a) return;
    stop_loop(&a->recording, a->rec_thread);
    if (a->capture) fclose(a->capture);
    free_states(a);
    pthread_mutex_destroy(&a->lock);
    free(a);
    (*env)->SetLongField(env, thiz, fid_obj, 0);
}
