/*
 * Exercises the download stack under Robolectric against a StorageServer: a DownloadHelperImpl
 * with a dialog display, and a DownloadManager feeding a DownloadNotification. Downloads finish
 * asynchronously while dialog changes need the main looper, so await idles that looper in a loop
 * until a condition holds. Dialog state is read through ShadowDialog. URLs are BASE plus the fid
 * that store returns, and the notification's task counts are checked through its log lines.
 */
package com.iflytek.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.iflytek.cloud.storage.StorageServer;
import com.iflytek.download.manager.DownloadManager;
import com.iflytek.notification.NotificationConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private static final String BASE = "http://im.cloud.example:1208/rest/v1/file/";
    private StorageServer server;
    private String dir;

    @Before
    public void setUp() throws Exception {
        server = StorageServer.start();
        dir = Files.createTempDirectory("dl").toString();
        // Logs from earlier tests are cleared so logged sees only this test's lines.
        ShadowLog.clear();
    }

    /** Runs the main looper until the condition holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 rounds of about 20 ms, roughly ten seconds, then idles once more and
        // asserts, so a condition still false fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static boolean logged(String text) {
        // Matches the whole message exactly, so callers must spell a line as it is logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DownloadNotification")) {
            if (item.msg.equals(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void helperWithDialogDisplay() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadManager manager = new DownloadManager(activity);
        DownloadHelperImpl helper = new DownloadHelperImpl(activity, manager);
        DownloadDisplayDialog display = new DownloadDisplayDialog(activity, helper);
        helper.setDownloadDisplay(display);

        // confirm flag: the confirm dialog first, then the progress dialog, done at status 4
        String url = BASE + server.store("a.bin", new byte[100000]);
        // Nothing is queued until the confirm button is pressed, which is why getDownloadInfo is
        // still null below.
        helper.download(3, "title", "desc", url, dir, 0x10000);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认下载", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertNull(helper.getDownloadInfo(url));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click's work on the main looper before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        await(() -> helper.getDownloadInfo(url).getStatus() == 4);
        // The progress dialog closes by itself after success, and its max must equal the 100000
        // bytes stored.
        await(() -> !progress.isShowing());
        assertEquals(100000, progress.getMax());

        // failure: the error tip
        String bad = BASE + "3ff_unknown";
        helper.download(3, "title", "desc", bad, dir, 0);
        // Waits until the latest dialog is a shown alert rather than the progress dialog, then
        // checks its message against the missing-file text.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("下载的文件不存在", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // progress of a retry after the tip shows a progress dialog again
        display.setProgress(3, "title", false, 10, 100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

        // hide (change-visible mode): the dialog goes, the download goes on
        String hidden = BASE + server.store("b.bin", new byte[1000]);
        // 0x200000 turns on the mode in which the positive button hides the dialog instead of
        // stopping the download.
        helper.download(3, "title", "desc", hidden, dir, 0x200000);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(ProgressDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The task must still finish with no dialog shown.
        await(() -> helper.getDownloadInfo(hidden).getStatus() == 4);

        // cancel: the task is removed
        DownloadHelperImpl helper2 = new DownloadHelperImpl(activity, manager);
        helper2.setDownloadDisplay(new DownloadDisplayDialog(activity, helper2));
        String cancelled = BASE + server.store("c.bin", new byte[1000]);
        helper2.download(3, "title", "desc", cancelled, dir, 0);
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.getDownloadInfo(cancelled));
    }

    @Test
    public void notificationFedByManager() throws Exception {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager is built from the notification, so its task counts show up as that
        // notification's log lines.
        DownloadNotification notification = new DownloadNotification(context, new NotificationConfig());
        DownloadManager manager = new DownloadManager(notification);
        String a = BASE + server.store("a", new byte[10]);
        String b = BASE + server.store("b", new byte[10]);
        String bad = BASE + "3ff_unknown";
        for (String url : new String[] { a, b, bad }) {
            // Three tasks are queued with flag 0x40 and no callback; a line reporting exactly one
            // active download must already be logged once all three are queued.
            manager.download(3, "t", "d", url, dir, null, 0x40);
        }
        assertTrue(logged("active download size : 1"));
        await(() -> manager.getDownloadInfo(a).getStatus() == 4 && manager.getDownloadInfo(b).getStatus() == 4
                && manager.getDownloadInfo(bad).getStatus() == 6);
        // The unknown fid accounts for the single error.
        assertTrue(logged("error download size : 1"));
        // Removing a leaves b as the only finished download, matching the count of 1 the log must
        // show.
        manager.remove(a);
        assertTrue(logged("finished download size : 1"));
    }
}
