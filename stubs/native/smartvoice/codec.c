/*
 * Stand-in for libsmartvoice.so (the native side of com.smart.audio.Apm), part 2: the handle-based
 * codecs and tools. AMR-NB over opencore-amrnb, AMR-WB decode over opencore-amrwb and encode over
 * vo-amrwbenc (RFC 4867 storage format: one ToC byte per frame, 160/320 samples per frame),
 * Opus over libopus, jitter buffer and resampler over speexdsp. Handles are C pointers as jlong.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <opencore-amrnb/interf_enc.h>
#include <opencore-amrnb/interf_dec.h>
#include <opencore-amrwb/dec_if.h>
#include <vo-amrwbenc/enc_if.h>
#include <opus/opus.h>
#include <speex/speex_jitter.h>
#include <speex/speex_resampler.h>

#define APM(name) Java_com_smart_audio_Apm_##name
#define H(p) ((jlong)(intptr_t)(p))
#define P(h) ((void *)(intptr_t)(h))

/* frame sizes after the ToC byte, by frame type */
static const int nb_size[16] = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};
static const int wb_size[16] = {17, 23, 32, 36, 40, 46, 50, 58, 60, 5, 0, 0, 0, 0, 0, 0};

/* encodes whole frames of the first len samples; returns the bytes written to out */
static int amr_encode(JNIEnv *env, int wb, jlong h, jshortArray in, jbyteArray out, jint len, jint mode) {
    if (!h || !in || !out) return -1;
    int frame = wb ? 320 : 160, cap = (*env)->GetArrayLength(env, out), total = 0;
    if (len > (*env)->GetArrayLength(env, in)) len = (*env)->GetArrayLength(env, in);
    jshort *pcm = (*env)->GetShortArrayElements(env, in, NULL);
    unsigned char bits[64];
    for (int i = 0; i + frame <= len; i += frame) {
        int n = wb ? E_IF_encode(P(h), mode, pcm + i, bits, 0)
                   : Encoder_Interface_Encode(P(h), (enum Mode)mode, pcm + i, bits, 0);
        if (n <= 0 || total + n > cap) break;
        (*env)->SetByteArrayRegion(env, out, total, n, (jbyte *)bits);
        total += n;
    }
    (*env)->ReleaseShortArrayElements(env, in, pcm, JNI_ABORT);
    return total;
}

/* decodes every whole frame of in that fits in out; returns the samples written */
static int amr_decode(JNIEnv *env, int wb, jlong h, jbyteArray in, jshortArray out, jintArray type) {
    if (!h || !in || !out) return -1;
    int frame = wb ? 320 : 160, len = (*env)->GetArrayLength(env, in);
    int cap = (*env)->GetArrayLength(env, out), pos = 0, total = 0;
    jbyte *bits = (*env)->GetByteArrayElements(env, in, NULL);
    short pcm[320];
    while (pos < len && total + frame <= cap) {
        int size = (wb ? wb_size : nb_size)[(bits[pos] >> 3) & 0x0F] + 1;
        if (pos + size > len) break;
        if (wb) D_IF_decode(P(h), (unsigned char *)bits + pos, pcm, 0);
        else Decoder_Interface_Decode(P(h), (unsigned char *)bits + pos, pcm, 0);
        (*env)->SetShortArrayRegion(env, out, total, frame, pcm);
        total += frame;
        pos += size;
    }
    (*env)->ReleaseByteArrayElements(env, in, bits, JNI_ABORT);
    if (type && (*env)->GetArrayLength(env, type) > 0) (*env)->SetIntArrayRegion(env, type, 0, 1, &total);
    return total;
}

JNIEXPORT jlong JNICALL APM(AmrEncoder_1open)(JNIEnv *env, jobject thiz, jint mode) {
    return H(Encoder_Interface_init(0));
}

JNIEXPORT jint JNICALL APM(AmrEncoder_1pcm2amr)(JNIEnv *env, jobject thiz, jlong h, jshortArray in, jbyteArray out, jint len, jint mode) {
    return amr_encode(env, 0, h, in, out, len, mode);
}

JNIEXPORT void JNICALL APM(AmrEncoder_1close)(JNIEnv *env, jobject thiz, jlong h) {
    if (h) Encoder_Interface_exit(P(h));
}

JNIEXPORT jlong JNICALL APM(AmrDecoder_1open)(JNIEnv *env, jobject thiz) {
    return H(Decoder_Interface_init());
}

/* type[0] receives the number of samples */
JNIEXPORT void JNICALL APM(AmrDecoder_1amr2pcm)(JNIEnv *env, jobject thiz, jlong h, jbyteArray in, jshortArray out, jintArray type) {
    amr_decode(env, 0, h, in, out, type);
}

JNIEXPORT void JNICALL APM(AmrDecoder_1close)(JNIEnv *env, jobject thiz, jlong h) {
    if (h) Decoder_Interface_exit(P(h));
}

JNIEXPORT jlong JNICALL APM(AmrwbEncoder_1open)(JNIEnv *env, jobject thiz) {
    return H(E_IF_init());
}

JNIEXPORT jint JNICALL APM(AmrwbEncoder_1pcm2amr)(JNIEnv *env, jobject thiz, jlong h, jshortArray in, jbyteArray out, jint len, jint mode) {
    return amr_encode(env, 1, h, in, out, len, mode);
}

JNIEXPORT void JNICALL APM(AmrwbEncoder_1close)(JNIEnv *env, jobject thiz, jlong h) {
    if (h) E_IF_exit(P(h));
}

JNIEXPORT jlong JNICALL APM(AmrwbDecoder_1open)(JNIEnv *env, jobject thiz) {
    return H(D_IF_init());
}

JNIEXPORT jint JNICALL APM(AmrwbDecoder_1amr2pcm)(JNIEnv *env, jobject thiz, jlong h, jbyteArray in, jshortArray out, jintArray type) {
    return amr_decode(env, 1, h, in, out, type);
}

JNIEXPORT void JNICALL APM(AmrwbDecoder_1close)(JNIEnv *env, jobject thiz, jlong h) {
    if (h) D_IF_exit(P(h));
}

/* ---------------- Opus ---------------- */

typedef struct { OpusEncoder *enc; int channels; } opus_enc_t;

JNIEXPORT jlong JNICALL APM(opus_1encode_1create)(JNIEnv *env, jobject thiz, jint rate, jint channels) {
    int err;
    OpusEncoder *enc = opus_encoder_create(rate, channels, OPUS_APPLICATION_VOIP, &err);
    if (err != OPUS_OK) return 0;
    opus_enc_t *e = malloc(sizeof *e);
    e->enc = enc;
    e->channels = channels;
    return H(e);
}

/* called from Java as (handle, complexity, bitRate) */
JNIEXPORT void JNICALL APM(opus_1encode_1init)(JNIEnv *env, jobject thiz, jlong h, jint complexity, jint bitRate) {
    opus_enc_t *e = P(h);
    if (!e) return;
    if (complexity >= 0 && complexity <= 10) opus_encoder_ctl(e->enc, OPUS_SET_COMPLEXITY(complexity));
    if (bitRate > 0) opus_encoder_ctl(e->enc, OPUS_SET_BITRATE(bitRate));
}

/* len samples (all channels) make one Opus frame; returns the packet size or an Opus error */
JNIEXPORT jint JNICALL APM(opus_1encode_1run)(JNIEnv *env, jobject thiz, jlong h, jshortArray in, jbyteArray out, jint len) {
    opus_enc_t *e = P(h);
    if (!e || !in || !out) return -1;
    if (len > (*env)->GetArrayLength(env, in)) len = (*env)->GetArrayLength(env, in);
    jshort *pcm = (*env)->GetShortArrayElements(env, in, NULL);
    jbyte *bits = (*env)->GetByteArrayElements(env, out, NULL);
    int n = opus_encode(e->enc, pcm, len / e->channels, (unsigned char *)bits, (*env)->GetArrayLength(env, out));
    (*env)->ReleaseByteArrayElements(env, out, bits, 0);
    (*env)->ReleaseShortArrayElements(env, in, pcm, JNI_ABORT);
    return n;
}

JNIEXPORT void JNICALL APM(opus_1encode_1close)(JNIEnv *env, jobject thiz, jlong h) {
    opus_enc_t *e = P(h);
    if (!e) return;
    opus_encoder_destroy(e->enc);
    free(e);
}

JNIEXPORT jlong JNICALL APM(opus_1decode_1create)(JNIEnv *env, jobject thiz, jint rate) {
    int err;
    OpusDecoder *dec = opus_decoder_create(rate, 1, &err);
    return err == OPUS_OK ? H(dec) : 0;
}

/* the whole of in is one packet; returns the samples decoded or an Opus error */
JNIEXPORT jint JNICALL APM(opus_1decode_1run)(JNIEnv *env, jobject thiz, jlong h, jbyteArray in, jshortArray out) {
    if (!h || !in || !out) return -1;
    jbyte *bits = (*env)->GetByteArrayElements(env, in, NULL);
    jshort *pcm = (*env)->GetShortArrayElements(env, out, NULL);
    int n = opus_decode(P(h), (unsigned char *)bits, (*env)->GetArrayLength(env, in), pcm, (*env)->GetArrayLength(env, out), 0);
    (*env)->ReleaseShortArrayElements(env, out, pcm, 0);
    (*env)->ReleaseByteArrayElements(env, in, bits, JNI_ABORT);
    return n;
}

JNIEXPORT void JNICALL APM(opus_1decode_1close)(JNIEnv *env, jobject thiz, jlong h) {
    if (h) opus_decoder_destroy(P(h));
}

/* ---------------- jitter buffer (Apm.JitterBufferPacket <-> JitterBufferPacket) ---------------- */

static jfieldID f_data, f_len, f_ts, f_span, f_seq, f_user;

static void packet_fields(JNIEnv *env, jobject pkt) {
    if (f_data) return;
    jclass c = (*env)->GetObjectClass(env, pkt);
    f_len = (*env)->GetFieldID(env, c, "len", "I");
    f_ts = (*env)->GetFieldID(env, c, "timestamp", "I");
    f_span = (*env)->GetFieldID(env, c, "span", "I");
    f_seq = (*env)->GetFieldID(env, c, "sequence", "S");
    f_user = (*env)->GetFieldID(env, c, "user_data", "I");
    f_data = (*env)->GetFieldID(env, c, "data", "[B");
}

JNIEXPORT jlong JNICALL APM(audio_1buffer_1init)(JNIEnv *env, jobject thiz, jint step) {
    return H(jitter_buffer_init(step));
}

JNIEXPORT void JNICALL APM(audio_1buffer_1destroy)(JNIEnv *env, jobject thiz, jlong h) {
    if (h) jitter_buffer_destroy(P(h));
}

JNIEXPORT void JNICALL APM(audio_1buffer_1put)(JNIEnv *env, jobject thiz, jlong h, jobject pkt) {
    if (!h || !pkt) return;
    packet_fields(env, pkt);
    jbyteArray arr = (*env)->GetObjectField(env, pkt, f_data);
    if (!arr) return;
    JitterBufferPacket p = {0};
    p.len = (*env)->GetIntField(env, pkt, f_len);
    if (p.len > (spx_uint32_t)(*env)->GetArrayLength(env, arr)) p.len = (*env)->GetArrayLength(env, arr);
    p.timestamp = (*env)->GetIntField(env, pkt, f_ts);
    p.span = (*env)->GetIntField(env, pkt, f_span);
    p.sequence = (*env)->GetShortField(env, pkt, f_seq);
    p.user_data = (*env)->GetIntField(env, pkt, f_user);
    jbyte *data = (*env)->GetByteArrayElements(env, arr, NULL);
    p.data = (char *)data;
    jitter_buffer_put(P(h), &p);
    (*env)->ReleaseByteArrayElements(env, arr, data, JNI_ABORT);
}

/* packet.len is the capacity on input and the length on output (0 when nothing came out) */
JNIEXPORT jint JNICALL APM(audio_1buffer_1get)(JNIEnv *env, jobject thiz, jlong h, jobject pkt, jint span, jintArray offset) {
    if (!h || !pkt) return JITTER_BUFFER_BAD_ARGUMENT;
    packet_fields(env, pkt);
    jbyteArray arr = (*env)->GetObjectField(env, pkt, f_data);
    if (!arr) return JITTER_BUFFER_BAD_ARGUMENT;
    JitterBufferPacket p = {0};
    p.len = (*env)->GetIntField(env, pkt, f_len);
    if (p.len > (spx_uint32_t)(*env)->GetArrayLength(env, arr)) p.len = (*env)->GetArrayLength(env, arr);
    jbyte *data = (*env)->GetByteArrayElements(env, arr, NULL);
    p.data = (char *)data;
    spx_int32_t start = 0;
    int ret = jitter_buffer_get(P(h), &p, span, &start);
    (*env)->ReleaseByteArrayElements(env, arr, data, 0);
    (*env)->SetIntField(env, pkt, f_len, ret == JITTER_BUFFER_OK ? (jint)p.len : 0);
    if (ret == JITTER_BUFFER_OK) {
        (*env)->SetIntField(env, pkt, f_ts, p.timestamp);
        (*env)->SetIntField(env, pkt, f_span, p.span);
        (*env)->SetShortField(env, pkt, f_seq, p.sequence);
        (*env)->SetIntField(env, pkt, f_user, p.user_data);
    }
    if (offset && (*env)->GetArrayLength(env, offset) > 0) (*env)->SetIntArrayRegion(env, offset, 0, 1, &start);
    return ret;
}

JNIEXPORT void JNICALL APM(audio_1buffer_1tick)(JNIEnv *env, jobject thiz, jlong h) {
    if (h) jitter_buffer_tick(P(h));
}

JNIEXPORT jint JNICALL APM(audio_1buffer_1update_1delay)(JNIEnv *env, jobject thiz, jlong h, jobject pkt, jintArray offset) {
    if (!h) return -1;
    spx_int32_t start = 0;
    int ret = jitter_buffer_update_delay(P(h), NULL, &start);
    if (offset && (*env)->GetArrayLength(env, offset) > 0) (*env)->SetIntArrayRegion(env, offset, 0, 1, &start);
    return ret;
}

JNIEXPORT jint JNICALL APM(audio_1buffer_1get_1pointer_1timestamp)(JNIEnv *env, jobject thiz, jlong h) {
    return h ? jitter_buffer_get_pointer_timestamp(P(h)) : 0;
}

/* ptr[0] is passed in and read back (JITTER_BUFFER_SET_* / GET_*) */
JNIEXPORT jint JNICALL APM(audio_1buffer_1ctl)(JNIEnv *env, jobject thiz, jlong h, jint request, jintArray ptr) {
    if (!h) return -1;
    spx_int32_t v = 0;
    int has = ptr && (*env)->GetArrayLength(env, ptr) > 0;
    if (has) (*env)->GetIntArrayRegion(env, ptr, 0, 1, &v);
    int ret = jitter_buffer_ctl(P(h), request, &v);
    if (has) (*env)->SetIntArrayRegion(env, ptr, 0, 1, &v);
    return ret;
}

/* ---------------- resampler (mono) ---------------- */

JNIEXPORT jlong JNICALL APM(audio_1resampler_1init)(JNIEnv *env, jobject thiz, jint in_rate, jint out_rate) {
    int err;
    SpeexResamplerState *st = speex_resampler_init(1, in_rate, out_rate, SPEEX_RESAMPLER_QUALITY_VOIP, &err);
    return err == RESAMPLER_ERR_SUCCESS ? H(st) : 0;
}

JNIEXPORT void JNICALL APM(audio_1resampler_1close)(JNIEnv *env, jobject thiz, jlong h) {
    if (h) speex_resampler_destroy(P(h));
}

/* returns the samples written to out */
JNIEXPORT jint JNICALL APM(audio_1resampler_1run)(JNIEnv *env, jobject thiz, jlong h, jshortArray in, jint in_len, jshortArray out) {
    if (!h || !in || !out) return -1;
    spx_uint32_t ilen = in_len, olen = (*env)->GetArrayLength(env, out);
    if (ilen > (spx_uint32_t)(*env)->GetArrayLength(env, in)) ilen = (*env)->GetArrayLength(env, in);
    jshort *src = (*env)->GetShortArrayElements(env, in, NULL);
    jshort *dst = (*env)->GetShortArrayElements(env, out, NULL);
    speex_resampler_process_int(P(h), 0, src, &ilen, dst, &olen);
    (*env)->ReleaseShortArrayElements(env, out, dst, 0);
    (*env)->ReleaseShortArrayElements(env, in, src, JNI_ABORT);
    return olen;
}
