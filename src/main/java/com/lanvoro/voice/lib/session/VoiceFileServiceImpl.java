/*
 * Records voice messages to AMR-NB files, optionally uploads and transcribes them, and plays
 * AMR-NB files from disk or from a downloaded url. Public calls set the volatile recording and
 * playing flags at once and post the real work to one back-thread Handler. Requests therefore run
 * there in the order they were made, and recordTask and playback need no locking. A recording runs
 * until stopVoiceRecord, which releases it and then, for upload modes, sends pieces and waits on
 * each response before calling onFinish or onError. Playback requests are numbered by playSeq, and
 * only the newest number may start playback or clear the playing flag.
 */
package com.lanvoro.voice.lib.session;

import android.content.Context;
import android.os.Handler;

import com.lib.commonlib.CommonLib;
import com.lib.commonlib.http.HttpRequestCallback;
import com.lib.commonlib.utils.MLog;
import com.lanvoro.voice.lib.api.FileCache;
import com.lanvoro.voice.lib.core.VoiceFileCache;
import com.lanvoro.voice.lib.core.http.Uploader;
import com.lanvoro.voice.lib.core.http.VoiceHttpClient;
import com.lanvoro.voice.lib.http.model.SpeechRecognitionResp;
import com.lanvoro.voice.lib.http.model.TransmitPiece;
import com.lanvoro.voice.lib.http.model.UploadResp;
import com.lanvoro.voice.lib.interfaces.PlayCallback;
import com.lanvoro.voice.lib.interfaces.RecordCallback;
import com.lanvoro.voice.lib.interfaces.VoiceFileService;
import com.lanvoro.voice.lib.model.RecordParam;
import com.lanvoro.voice.lib.model.VoiceFileInfo;
import com.norletix.audio.base.AudioPlayerImpl;
import com.norletix.audio.base.AudioRecordFileTaskImpl;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.codec.interfaces.CodecJni;
import com.norletix.audio.constants.AudioConstants;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioDataObtain;
import com.norletix.audio.interfaces.AudioDataTransform;
import com.norletix.audio.interfaces.AudioErrorCallback;
import com.norletix.audio.interfaces.AudioStatusCallback;
import com.norletix.audio.model.AudioParam;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 语音文件服务：录 8000Hz AMR-NB 文件（16000Hz 录音重采样后编码），停止后分片上传，模式 3 再识别；
 * 播放本地 AMR 文件，或先把 url 下载到缓存目录再播放。录音、上传、播放都在 CommonLib 的后台线程上进行
 */
public class VoiceFileServiceImpl implements VoiceFileService {

    /**
     * Modes that upload after recording; recognize mode also transcribes from the uploaded url,
     * and any other mode only records.
     */
    private static final int MODE_UPLOAD = 2;
    private static final int MODE_RECOGNIZE = 3;
    /**
     * MR122：每帧 160 个采样（20 ms），编码后 32 字节
     */
    private static final int AMR_MODE = 7;
    /**
     * One AMR frame covers 20 ms, so frame counts convert to duration: 250 frames give 5000 ms.
     */
    private static final int FRAME_MS = 20;
    /**
     * 每片 20 帧
     */
    private static final int PIECE_SIZE = 640;
    /**
     * AMR-NB 各帧类型（ToC 字节的 bit 3-6）除去 ToC 的字节数
     */
    private static final int[] FRAME_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};

    /**
     * A single looper runs posted tasks in order, so a stop posted after a start sees what that
     * start created.
     */
    private final Handler backHandler = new Handler(CommonLib.getInstance().getBackLooper());
    private final Uploader uploader = new VoiceHttpClient();
    private final FileCache fileCache = new VoiceFileCache();

    /**
     * Set on the calling thread before work is posted, so a second start is refused even while the
     * first is still queued.
     */
    private volatile boolean recording;
    private volatile boolean playing;
    /**
     * 每次开始或停止播放加一，过时的下载结果和播放结束据此忽略
     */
    private final AtomicInteger playSeq = new AtomicInteger();
    /**
     * 只在后台线程读写
     */
    private Recording recordTask;
    /**
     * Current player, replaced or released only on the back thread.
     */
    private Playback playback;

    /**
     * Downloads without a savePath land in the voice folder under the app cache directory.
     */
    public VoiceFileServiceImpl(Context context) {
        fileCache.setFilePath(new File(context.getCacheDir(), "voice").getPath());
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void startVoiceRecord(final RecordParam param, final RecordCallback callback) {
        // Refuses overlapping recordings with error code 1 and the caller's param.
        if (recording) {
            callback.onError(1, "is recording", param);
            return;
        }
        recording = true;
        backHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Creates missing parent directories so the recorder can open its output file;
                    // a path with no parent skips this.
                    File dir = new File(param.getFilePath()).getParentFile();
                    if (dir != null) {
                        dir.mkdirs();
                    }
                    recordTask = new Recording(param, callback);
                    recordTask.start();
                } catch (RuntimeException e) {
                    // 编解码库还没有初始化等
                    MLog.e("start record error", e);
                    // Clears the flag so a later start is accepted after a failed setup.
                    recording = false;
                    callback.onError(1, String.valueOf(e), param);
                }
            }
        });
    }

    @Override
    public void stopVoiceRecord() {
        // Cleared at once so isRecording reports false before the back thread has released the
        // recorder.
        recording = false;
        backHandler.post(new Runnable() {
            @Override
            public void run() {
                // Takes the task and nulls the field before release, so a later onError post from
                // this task finds it no longer current and does not release it again; with no
                // running task nothing happens.
                Recording task = recordTask;
                recordTask = null;
                if (task != null) {
                    task.release();
                    finishRecord(task);
                }
            }
        });
    }

    /**
     * 模式 2、3 上传，模式 3 再识别，然后回调 onFinish；任何一步失败回调 onError
     */
    private void finishRecord(Recording task) {
        RecordParam param = task.param;
        File file = new File(param.getFilePath());
        // Url and text start empty, so a mode that neither uploads nor recognizes reports only
        // path, length, ext1, duration and the caller's fileId.
        VoiceFileInfo info = VoiceFileInfo.create().setFilePath(file.getPath()).setFileLen(file.length())
                .setExt1(param.getExt1()).setUrl("").setText("").builder();
        // 时长单位为毫秒
        info.setDuration(task.frames * FRAME_MS);
        info.setFileId(param.getFileId());
        try {
            // Recognition runs after the upload because it needs the url returned with the last
            // piece.
            if (param.getMode() == MODE_UPLOAD || param.getMode() == MODE_RECOGNIZE) {
                upload(param, readFile(file), info);
            }
            if (param.getMode() == MODE_RECOGNIZE) {
                SyncResult<SpeechRecognitionResp> result = new SyncResult<>();
                uploader.recognizeSpeech(info.getUrl(), result);
                SpeechRecognitionResp resp = result.get();
                // A nonzero server result becomes an exception so it takes the same error path as
                // a transport failure.
                if (resp.getResult() != 0) {
                    throw new IOException("recognize fail: " + resp.getMsg());
                }
                info.setText(resp.getText());
            }
        } catch (Exception e) {
            MLog.e("voice file upload error", e);
            // Every upload or recognition failure reports code 3; a null exception message becomes
            // the text null.
            task.callback.onError(3, String.valueOf(e.getMessage()), param);
            return;
        }
        task.callback.onFinish(info);
    }

    /**
     * 文件头之后的数据按 PIECE_SIZE 分片，片序号从 0 开始，第一片带上文件头；最后一片的应答给出 url 和 fileId
     */
    private void upload(RecordParam param, byte[] data, VoiceFileInfo info) throws Exception {
        // Header bytes are kept apart and passed with every piece request; piece data starts right
        // after them.
        int headLength = AudioConstants.AMR_HEAD.length;
        byte[] head = Arrays.copyOf(data, headLength);
        // Without a caller fileId, a UUID with its hyphens removed names the upload; the fileId in
        // the last answer replaces it in info.
        String fileId = param.getFileId() != null ? param.getFileId() : UUID.randomUUID().toString().replace("-", "");
        // Sent as 1 only in recognize mode.
        int discern = param.getMode() == MODE_RECOGNIZE ? 1 : 0;
        // There is no loop condition: the loop ends only by returning after the end piece or by
        // throwing. Example: 1,300 bytes after the header give pieces of 640, 640 and 20 bytes
        // with index 0, 1 and 2, and only index 2 has end 1.
        for (int index = 0, from = headLength; ; index++, from += PIECE_SIZE) {
            // When the bytes after the header are an exact multiple of 640, the last full piece is
            // the end piece; a file holding only the header sends one empty end piece.
            int to = Math.min(from + PIECE_SIZE, data.length);
            int end = to == data.length ? 1 : 0;
            SyncResult<UploadResp> result = new SyncResult<>();
            // result is read right after this call, so the uploader must have called back before
            // returning.
            uploader.uploadData(new TransmitPiece(fileId, Arrays.copyOfRange(data, from, to), index, end, discern), head, result);
            UploadResp resp = result.get();
            if (resp.getResult() != 0) {
                throw new IOException("upload fail: " + resp.getMsg());
            }
            if (end == 1) {
                info.setUrl(resp.getUrl());
                info.setFileId(resp.getFileId());
                return;
            }
        }
    }

    @Override
    public void startPlayVoice(final String path, final PlayCallback callback) {
        // Numbering the request first lets a later start or stop, which also bumps playSeq, cancel
        // it before it runs.
        final int seq = playSeq.incrementAndGet();
        // Set before posting so isPlaying is true as soon as the call returns.
        playing = true;
        backHandler.post(new Runnable() {
            @Override
            public void run() {
                // The earlier player is released before the staleness check, so even a superseded
                // request stops the previous sound.
                stopPlayback();
                // Skips requests overtaken by a later start or stop.
                if (seq != playSeq.get()) {
                    return;
                }
                try {
                    // A missing file or one without the AMR-NB header throws here, before any
                    // decoder is created.
                    playback = new Playback(readFile(new File(path)), seq, callback);
                } catch (Exception e) {
                    // Load failures clear the flag and report code 1.
                    playing = false;
                    playError(callback, 1, "play " + path + " : " + e);
                    return;
                }
                playback.start();
            }
        });
    }

    @Override
    public void startPlayVoiceByUrl(final String url, String savePath, final PlayCallback callback) {
        // Taking a number here lets a stop or a newer request made during the download discard
        // this result.
        final int seq = playSeq.incrementAndGet();
        // The default name is the hex form of the url's hashCode, so a url hashing to -1 is cached
        // as ffffffff.amr and urls with equal hashes share one file.
        String path = savePath != null ? savePath
                : new File(fileCache.getFilePath(), Integer.toHexString(url.hashCode()) + ".amr").getPath();
        // 先清理，刚下载的文件不会被删
        fileCache.cleanCacheAsync();
        // The playing flag is left as it was until the download completes and startPlayVoice runs.
        uploader.downloadFile(url, path, new HttpRequestCallback<String>() {
            @Override
            public void onResult(String result) {
                // Plays the downloaded path only if nothing newer came in; startPlayVoice then
                // takes a fresh number of its own.
                if (seq == playSeq.get()) {
                    startPlayVoice(result, callback);
                }
            }

            @Override
            public void onError(Exception e) {
                // Download errors report code 2 even when the request has since been superseded.
                playError(callback, 2, "download " + url + " : " + e.getMessage());
            }
        });
    }

    @Override
    public void stopPlayVoice() {
        // Invalidates queued starts and pending downloads, and stops the current player's end
        // handler from clearing a flag it no longer owns.
        playSeq.incrementAndGet();
        playing = false;
        backHandler.post(new Runnable() {
            @Override
            public void run() {
                stopPlayback();
            }
        });
    }

    /**
     * Back thread only; release stops the player and frees its decoder.
     */
    private void stopPlayback() {
        if (playback != null) {
            playback.release();
            playback = null;
        }
    }

    /**
     * Logs the message, then passes the same text to the callback.
     */
    private static void playError(PlayCallback callback, int code, String msg) {
        MLog.e(msg);
        callback.onError(code, msg);
    }

    /**
     * Reads the whole file into one array sized by its length at call time; readFully throws if
     * fewer bytes arrive, and the stream is closed on every path.
     */
    private static byte[] readFile(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return data;
    }

    /**
     * 一次录音：16000Hz 录音经原生重采样到 8000Hz，再编码成 AMR-NB 写入文件
     */
    private class Recording extends AudioRecordFileTaskImpl implements AudioDataTransform<short[], byte[]>,
            AudioDataCallback, AudioStatusCallback, AudioErrorCallback {
        final RecordParam param;
        final RecordCallback callback;
        /**
         * Field initializers run before the constructor body, so a null from getCodecJni makes the
         * encoder line below throw a NullPointerException, which startVoiceRecord catches.
         */
        final CodecJni codecJni = CodecManager.getInstance().getCodecJni();
        /**
         * Native handles owned by this task and freed in release.
         */
        final long encoder = codecJni.AMREncodeCreate(AMR_MODE);
        /**
         * Converts 16000 Hz capture to the 8000 Hz that AMR-NB encodes.
         */
        final long resampler = codecJni.ResampleCreate(16000, 8000);
        /**
         * 录音器在任务线程上创建，开始（或出错）之后才能停止
         */
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * Counts encoded frames; read both for volume reports and for the final duration.
         */
        volatile int frames;

        /**
         * Registers this object as the transform and as the data, status and error callbacks, so
         * the base task drives all of them.
         */
        Recording(RecordParam param, RecordCallback callback) {
            this.param = param;
            this.callback = callback;
            setFilePath(param.getFilePath());
            setAudioDataTransform(this);
            setAudioDataCallback(this);
            setAudioStatusCallback(this);
            setAudioErrorCallback(this);
        }

        @Override
        protected int resample(short[] input, short[] output) {
            return codecJni.ResampleRun(resampler, input, input.length, output);
        }

        @Override
        public int transform(short[] input, byte[] output) {
            // Encodes with the same fixed mode the encoder was created with; the return value goes
            // back to the base task unchanged.
            return codecJni.AMREncodeRun(encoder, input, output, input.length, AMR_MODE);
        }

        /**
         * type 4 为编码后的一帧，type 2 为录到的 PCM
         */
        @Override
        public void onData(int type, Object data, int level) {
            // Any type other than 4 reports volume, with elapsed seconds taken from the frame
            // count: 150 frames give 3.0.
            if (type == 4) {
                frames++;
            } else {
                callback.onVolume(level, frames * FRAME_MS / 1000f);
            }
        }

        @Override
        public void onStatus(int state, String statusInfo, String curFileName) {
            // Only state 0 counts as started; it frees a waiting release and calls onStart.
            if (state == 0) {
                started.countDown();
                callback.onStart(param);
            }
        }

        /**
         * 录音器或文件出错：结束这次录音，不再上传
         */
        @Override
        public void onError(int code, String msg) {
            // Opens the latch so a pending or later release does not wait for the full timeout.
            started.countDown();
            backHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Releases only if this task is still current; if stopVoiceRecord already took
                    // it, that path releases it instead.
                    if (recordTask == Recording.this) {
                        recordTask = null;
                        release();
                    }
                }
            });
            // The flag and the callback are updated on the recorder's callback thread, not on the
            // back thread.
            recording = false;
            callback.onError(code, msg, param);
        }

        void release() {
            try {
                // Waits at most 5 s for start or error while the back thread is blocked; on
                // timeout or interrupt the stop goes ahead anyway.
                started.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                MLog.e("record release", e);
            }
            stop();
            codecJni.AMREncodeClose(encoder);
            codecJni.ResampleClose(resampler);
        }
    }

    /**
     * 一次播放：播放线程逐帧解码 AMR-NB 文件，放完后在后台线程结束并回调 onFinish
     */
    private class Playback extends AudioPlayerImpl implements AudioDataObtain<short[]>, AudioStatusCallback {
        /**
         * The whole file is held in memory, and frames are parsed in place from position.
         */
        final byte[] data;
        final int seq;
        final PlayCallback callback;
        final CodecJni codecJni = CodecManager.getInstance().getCodecJni();
        final long decoder;
        /**
         * One 20 ms frame at 8000 Hz is 160 samples; the same array is returned for every frame,
         * so its contents change on the next call.
         */
        final short[] pcm = new short[160];
        /**
         * Out parameter the decoder fills with the number of samples produced.
         */
        final int[] decoded = new int[1];
        /**
         * Offset of the next ToC byte, starting just past the header checked in the constructor.
         */
        int position = AudioConstants.AMR_HEAD.length;
        /**
         * Makes end act once even if the data end and a stop status both arrive.
         */
        boolean ended;

        Playback(byte[] data, int seq, PlayCallback callback) throws IOException {
            // copyOf pads a short array with zeros, so a file shorter than the header is compared
            // against padded bytes instead of throwing.
            if (!Arrays.equals(AudioConstants.AMR_HEAD, Arrays.copyOf(data, position))) {
                throw new IOException("not an AMR-NB file");
            }
            this.data = data;
            this.seq = seq;
            this.callback = callback;
            // The decoder is created only after the header check passes, so a rejected file leaves
            // nothing to close.
            decoder = codecJni.AMRDecodeCreate();
            AudioParam param = new AudioParam();
            // 8000 Hz matches the AMR-NB decoder's output.
            param.sampleSizeInHz = 8000;
            setParam(param);
            setAudioDataObtain(this);
            setAudioStatusCallback(this);
        }

        @Override
        public short[] getData() {
            // Frame length is the table entry for the ToC's 4-bit type plus the ToC byte itself,
            // and masking with 0x0F removes the byte's sign extension. Example: ToC 0x3C gives
            // type 7, so 31 + 1 = 32 bytes. size is 0 only at the end of the data.
            int size = position < data.length ? FRAME_SIZES[(data[position] >> 3) & 0x0F] + 1 : 0;
            // A frame that would run past the array ends playback as a normal finish.
            if (size == 0 || position + size > data.length) {
                end(null);
                return null;
            }
            // Reset before each call so a frame the decoder leaves unwritten counts as zero
            // samples.
            decoded[0] = 0;
            codecJni.AMRDecodeRun(decoder, Arrays.copyOfRange(data, position, position + size), pcm, decoded);
            position += size;
            // A frame that yields no samples returns null without ending playback.
            return decoded[0] > 0 ? pcm : null;
        }

        @Override
        public void onStatus(int state, String statusInfo, String curFileName) {
            // State 2 passes its statusInfo to end as an error; other states are ignored.
            if (state == 0) {
                callback.onStart();
            } else if (state == 2) {
                end(statusInfo);
            }
        }

        /**
         * error 为 null 时是放完了
         */
        void end(final String error) {
            // Called on the player's side; the release itself happens on the back thread.
            if (ended) {
                return;
            }
            ended = true;
            backHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A player that was already replaced or stopped does nothing, so a late end
                    // cannot release or report for the wrong one.
                    if (playback != Playback.this) {
                        return;
                    }
                    stopPlayback();
                    // A newer request may already have set playing, so only the current number
                    // clears it.
                    if (seq == playSeq.get()) {
                        playing = false;
                    }
                    // Finish or error still reaches this player's own callback even if playSeq has
                    // moved on.
                    if (error == null) {
                        callback.onFinish();
                    } else {
                        playError(callback, 3, error);
                    }
                }
            });
        }

        void release() {
            // Stops the player, then frees the native decoder created in the constructor.
            stop();
            codecJni.AMRDecodeClose(decoder);
        }
    }

    /**
     * VoiceHttpClient 的上传和识别是同步请求，调用返回时回调已经执行
     */
    private static class SyncResult<T> implements HttpRequestCallback<T> {
        /**
         * Written by the callback before the request call returns, then read by get on the same
         * thread.
         */
        private T result;
        private Exception error;

        @Override
        public void onResult(T result) {
            this.result = result;
        }

        @Override
        public void onError(Exception e) {
            error = e;
        }

        /**
         * An error takes priority over a result; a call that fired neither callback throws no
         * response.
         */
        T get() throws Exception {
            if (error != null) {
                throw error;
            }
            if (result == null) {
                throw new IOException("no response");
            }
            return result;
        }
    }
}
