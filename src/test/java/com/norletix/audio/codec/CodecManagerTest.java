/*
 * Round-trips one second of a 400 Hz sine through CodecManager's encoder and decoder for three
 * combinations of codec type, rate and frame size. It checks that the decoded last half second
 * keeps the pitch and level. initCodec repeats the voice session's setup, so for each case the
 * manager is initialised at that rate before handlers are opened. It is released afterwards.
 */
package com.norletix.audio.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norletix.audio.codec.config.CodecParam;
import com.smart.audio.SmartCodecJni;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodecManagerTest {

    private final CodecManager manager = CodecManager.getInstance();

    /** The voice session's set-up (VoiceServiceImpl.initComponents) at one rate. */
    static void initCodec(int rate) {
        CodecParam param = new CodecParam();
        param.sampleSizeInHz = rate;
        param.framesPerBuffer = 160;
        CodecManager.getInstance().setCodecParam(param);
        CodecManager.getInstance().setJniSoName("smartvoice");
        CodecManager.getInstance().setCodecJni(new SmartCodecJni());
        CodecManager.getInstance().init();
    }

    static short[] sine(int rate, int length, double hz, double amplitude) {
        short[] s = new short[length];
        for (int i = 0; i < length; i++) {
            s[i] = (short) (amplitude * Math.sin(2 * Math.PI * hz * i / rate));
        }
        return s;
    }

    @After
    public void release() {
        manager.release();
    }

    @Test
    public void encodeDecodeKeepsFrequencyAndLevel() {
        int[][] cases = {{1, 8000, 160}, {1, 16000, 320}, {0, 16000, 320}}; // type, rate, frame
        for (int[] c : cases) {
            initCodec(c[1]);
            short[] out = roundTrip(c[0], c[1], c[2]);
            // Released before analysing, so the next case's initCodec starts from a released
            // manager.
            manager.release();
            String name = Arrays.toString(c);
            // last half second: 400 Hz gives 200 rising zero crossings, rms of amplitude 8000 is 5657
            int crossings = 0;
            double sum = 0;
            // Starting at half the length keeps i - 1 in range and measures only the last half
            // second.
            for (int i = out.length / 2; i < out.length; i++) {
                if (out[i - 1] < 0 && out[i] >= 0) {
                    crossings++;
                }
                sum += (double) out[i] * out[i];
            }
            double rms = Math.sqrt(sum / (out.length / 2));
            assertTrue(name + " crossings " + crossings, Math.abs(crossings - 200) <= 10);
            // A 40% margin around 5657 accepts an rms of about 3394 to 7920; crossings may differ
            // from 200 by at most 10.
            assertTrue(name + " rms " + rms, rms > 5657 * 0.6 && rms < 5657 * 1.4);
        }
        // Leaves the manager initialised at 16 kHz for the @After release.
        initCodec(16000);
    }

    private short[] roundTrip(int type, int rate, int frame) {
        manager.openEncodeHandler("enc", type, 1);
        manager.openDecodeHandler("dec", type);
        // One second of input at the given rate, so the loop runs rate/frame times, 50 frames in
        // every case.
        short[] in = sine(rate, rate, 400, 8000);
        short[] out = new short[rate];
        byte[] bits = new byte[1024];
        // pcm holds two frames, more than the single frame each decode must return.
        short[] pcm = new short[frame * 2];
        for (int i = 0; i < rate; i += frame) {
            // Each frame is encoded and decoded at once; n is the encoded length, and decoding
            // exactly those n bytes must give back one whole frame.
            int n = manager.encode("enc", Arrays.copyOfRange(in, i, i + frame), bits);
            assertTrue(n > 0);
            assertEquals(frame, manager.decode("dec", Arrays.copyOf(bits, n), pcm));
            System.arraycopy(pcm, 0, out, i, frame);
        }
        manager.closeEncodeHandler("enc");
        manager.closeDecodeHandler("dec");
        return out;
    }
}
