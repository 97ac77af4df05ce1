/*
 * Checks that Mp3Formater converts raw 16-bit PCM into an MP3 that the external mpg123 decoder
 * accepts, and that translateFormat returns false when the input file does not exist. The activity
 * is built first, then a one-second tone is written to a temporary file. initEncoder runs before
 * both conversions, and destroyEncoder runs after them.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Mp3FormaterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pcmBecomesDecodableMp3AfterStartAndMissingInputIsFalse() throws Exception {
        // the engine stand-in loads the game's native library when the activity is created
        Robolectric.buildActivity(AppActivity.class).setup();
        // 16000 samples of 2 bytes make 32000 bytes, one second of a 440 Hz tone at amplitude
        // 8000, mono at 16 kHz.
        ByteBuffer pcm = ByteBuffer.allocate(32000).order(ByteOrder.LITTLE_ENDIAN);
        for (int t = 0; t < 16000; t++) {
            pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * t / 16000)));
        }
        File in = tmp.newFile("in.pcm");
        Files.write(in.toPath(), pcm.array());
        File mp3 = new File(tmp.getRoot(), "out.mp3");

        Mp3Formater.initEncoder(1, 16000, 32, 3, 5);
        assertTrue(Mp3Formater.translateFormat(in.getPath(), mp3.getPath()));
        assertFalse(Mp3Formater.translateFormat(new File(tmp.getRoot(), "none.pcm").getPath(),
                new File(tmp.getRoot(), "none.mp3").getPath()));
        Mp3Formater.destroyEncoder();

        // mpg123 must be on the PATH. With -s it writes the decoded samples to stdout, and the
        // check below accepts output down to 10% short of the input, so at least 28800 of 32000
        // bytes.
        Process decode = new ProcessBuilder("mpg123", "-q", "-s", mp3.getPath()).start();
        byte[] decoded = decode.getInputStream().readAllBytes();
        assertTrue(decode.waitFor() == 0 && decoded.length >= 0.9 * pcm.capacity());
    }
}
