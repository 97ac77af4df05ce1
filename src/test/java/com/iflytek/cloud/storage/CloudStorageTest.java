/*
 * Drives CloudStorage against a StorageServer started for each test, with uploads read from a
 * temporary directory and downloads written under its down subdirectory. Every call is
 * asynchronous, so the helpers pass the callback's result through a blocking queue and wait up to
 * ten seconds for it. Downloads are fetched by fid with fixed token and uid values. Uploads,
 * merges and token requests are checked by what their listeners receive.
 */
package com.iflytek.cloud.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.cloud.storage.listener.TokenListener;
import com.iflytek.cloud.storage.parameters.ResponseParameters;
import com.iflytek.download.DownloadObserverInfo;
import com.iflytek.download.DownloadTaskCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {
    private StorageServer server;
    private CloudStorage storage;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = StorageServer.start();
        dir = Files.createTempDirectory("storage").toFile();
        storage = CloudStorage.createCloudStorage(RuntimeEnvironment.getApplication(), "app1");
        // Downloads land in down/<fid> under the temp dir, as downloadByFid checks; upload file
        // names are resolved against the temp dir itself, where write puts them.
        storage.setDownloadPath(new File(dir, "down").getPath());
        storage.setUploadPath(dir.getPath());
    }

    @After
    public void tearDown() {
        storage.destroy();
    }

    /**
     * Builds a map from alternating keys and values, e.g. map("fid", x, "uid", u) gives {fid=x,
     * uid=u}; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Downloads through CloudStorage and returns the terminal status info. */
    private DownloadObserverInfo download(String fid) throws Exception {
        // Only the first entry is taken; add throws IllegalStateException if more than four
        // terminal updates arrive.
        BlockingQueue<DownloadObserverInfo> done = new ArrayBlockingQueue<>(4);
        storage.download(map("fid", fid, "token", "t1", "uid", "u1"), new DownloadTaskCallBack() {
            public void onAdded(DownloadObserverInfo info) {}
            public void onProgress(DownloadObserverInfo info) {}
            public void onRemoved(DownloadObserverInfo info) {}
            public void onStatusChanged(DownloadObserverInfo info) {
                // Statuses 4 and above count as terminal: the tests expect 4 on success and 6,
                // with the HTTP code, on failure. Lower statuses are ignored.
                if (info.getStatus() >= 4) {
                    done.add(info);
                }
            }
        });
        // A null here means no terminal status arrived in ten seconds, which assertNotNull turns
        // into a failure.
        DownloadObserverInfo info = done.poll(10, TimeUnit.SECONDS);
        assertNotNull(info);
        return info;
    }

    /**
     * Returns ResponseParameters on success or the Integer error code on failure, so callers cast
     * the result. A map with chunkArray goes to mergeFile whatever big says; otherwise big chooses
     * uploadBigFile over uploadSmallFile.
     */
    private Object upload(boolean big, Map<String, String> params) throws Exception {
        BlockingQueue<Object> result = new ArrayBlockingQueue<>(2);
        HttpResponseListener listener = new HttpResponseListener() {
            public void onSuccess(long taskId, ResponseParameters p) { result.add(p); }
            public void onFailed(long taskId, int errorCode) { result.add(errorCode); }
        };
        if (params.containsKey("chunkArray")) {
            storage.mergeFile(params, listener);
        } else if (big) {
            storage.uploadBigFile(params, listener);
        } else {
            storage.uploadSmallFile(params, listener);
        }
        // On timeout this returns null, which the callers' casts let through until the next getter
        // call.
        return result.poll(10, TimeUnit.SECONDS);
    }

    private byte[] write(String name, byte[] data) throws Exception {
        Files.write(new File(dir, name).toPath(), data);
        return data;
    }

    @Test
    public void downloadByFid() throws Exception {
        byte[] data = "stored file".getBytes();
        String fid = server.store("a.txt", data);
        DownloadObserverInfo info = download(fid);
        assertEquals(4, info.getStatus());
        assertEquals(new File(dir, "down/" + fid).getAbsolutePath(), info.getFilePath());
        assertArrayEquals(data, Files.readAllBytes(new File(info.getFilePath()).toPath()));

        // An fid the server does not hold ends at status 6 with the HTTP 404 as error code.
        info = download("3ff_unknown");
        assertEquals(6, info.getStatus());
        assertEquals(404, info.getErrorCode());
    }

    @Test
    public void callbackRemovalAndProductionUrlBeforeAnyDownload() {
        // Built with the constructor and never used to download, so removing a callback must work
        // when none was registered.
        CloudStorage fresh = new CloudStorage(RuntimeEnvironment.getApplication(), "app1");
        Map<String, String> params = map("fid", "3f_x", "uid", "u1");
        fresh.removeDownloadCallback(fresh.getDownloadUrl(params));
        // With the test URL switched off, the download URL must start with the production path,
        // then the fid and a query string.
        fresh.setIsTestUrlString(false);
        assertTrue(fresh.getDownloadUrl(params).startsWith("http://im.cloud.example/rest/v1/file/3f_x?"));
    }

    @Test
    public void uploadMergeAndToken() throws Exception {
        write("note.txt", "hello storage".getBytes());
        ResponseParameters p = (ResponseParameters) upload(false, map("fileName", "note.txt", "token", "t1", "uid", "u1"));
        assertEquals("note.txt", p.getFileName());
        // 13 is the byte length of "hello storage".
        assertEquals(13, p.getSize());
        assertFalse(p.getFid().isEmpty());

        // one second of a 440 Hz tone, 16 kHz 16-bit mono: uploaded as Speex
        byte[] pcm = new byte[32000];
        // 16000 samples of two bytes each, stored little endian: low byte first, then s >> 8. An
        // amplitude of 8000 keeps every sample inside the short range.
        for (int i = 0; i < pcm.length / 2; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        write("voice.pcm", pcm);
        // With fmt pcm the file is encoded before upload, so the reply names voice.pcm.spx and the
        // size must be below a quarter of 32000, i.e. under 8000 bytes.
        p = (ResponseParameters) upload(false, map("fileName", "voice.pcm", "fmt", "pcm", "token", "t1"));
        assertEquals("voice.pcm.spx", p.getFileName());
        assertTrue(p.getSize() > 0 && p.getSize() < pcm.length / 4);

        byte[] a = write("part1.bin", "first-".getBytes());
        byte[] b = write("part2.bin", "second".getBytes());
        // Each part is uploaded alone with its own id, and the returned fids are listed in
        // chunkArray in the order the merge should join them.
        String f1 = ((ResponseParameters) upload(true, map("fileName", "part1.bin", "id", "1", "token", "t1"))).getFid();
        String f2 = ((ResponseParameters) upload(true, map("fileName", "part2.bin", "id", "2", "token", "t1"))).getFid();
        p = (ResponseParameters) upload(true, map("chunkArray", "[\"" + f1 + "\",\"" + f2 + "\"]", "action", "merge", "token", "t1"));
        // 12 is the 6 bytes of "first-" plus the 6 of "second", and the downloaded file must hold
        // them in chunkArray order.
        assertEquals(12, p.getSize());
        DownloadObserverInfo info = download(p.getFid());
        assertEquals(4, info.getStatus());
        assertEquals(new String(a) + new String(b), new String(Files.readAllBytes(new File(info.getFilePath()).toPath())));

        BlockingQueue<String> token = new ArrayBlockingQueue<>(1);
        storage.getToken(map("X-Expiration", "3600"), new TokenListener() {
            public void onSuceess(String t) { token.add(t); }
            public void onFailure(int errorCode) { token.add("failed " + errorCode); }
        });
        // A token must be 32 lowercase hex digits; a failure arrives as the "failed" text and so
        // fails the match.
        assertTrue(token.poll(10, TimeUnit.SECONDS).matches("[0-9a-f]{32}"));
    }
}
