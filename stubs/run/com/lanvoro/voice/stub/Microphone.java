/*
 * Stand-in for the device microphone (there is no audio device under Robolectric, whose
 * AudioRecord would return untouched buffers at once): each AudioRecord reads 16-bit little-endian
 * mono PCM from a file (the console passes SMARTVOICE_CAPTURE_PCM, the file the native capture
 * stand-in reads), then silence, paced in real time at the recorder's sample rate. Robolectric asks
 * for the source on every read, so each AudioRecord keeps one source: the file is opened once per
 * recorder and each read goes on where the last one ended.
 */
package com.lanvoro.voice.stub;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.LockSupport;

public class Microphone {

    /** pcmPath null or empty: silence. */
    public static void install(final String pcmPath) {
        final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new WeakHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> {
            synchronized (sources) {
                return sources.computeIfAbsent(record, r -> new FileSource(pcmPath, r.getSampleRate()));
            }
        });
    }

    private static class FileSource implements ShadowAudioRecord.AudioRecordSource {
        final long start = System.nanoTime();
        final int rate;
        long samples;
        InputStream in;

        FileSource(String pcmPath, int rate) {
            this.rate = rate;
            in = open(pcmPath);
        }

        @Override
        public int readInShortArray(short[] buf, int off, int len, boolean blocking) {
            for (int i = 0; i < len; i++) {
                buf[off + i] = (short) (read() | read() << 8);
            }
            samples += len;
            LockSupport.parkNanos(start + samples * 1000000000L / rate - System.nanoTime());
            return len;
        }

        private int read() {
            try {
                int b = in == null ? -1 : in.read();
                if (b < 0 && in != null) {
                    in.close();
                    in = null;
                }
                return Math.max(b, 0);
            } catch (IOException e) {
                return 0;
            }
        }
    }

    private static InputStream open(String path) {
        try {
            return path == null || path.isEmpty() ? null : new BufferedInputStream(new FileInputStream(path));
        } catch (IOException e) {
            System.out.println("microphone: " + e);
            return null;
        }
    }
}
