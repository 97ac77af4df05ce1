/*
 * Checks that the store `c` writes through to a second copy kept in a directory on external
 * storage. It also checks that a removal reaches that copy, and that a copy carrying a later "t"
 * value wins when the store is reopened.
 */
package com.ta.utdid2.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void putCommitGetRemoveAndNewerCopyWins() {
        // External storage is reported as mounted so the test can reach the second copy there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        c store = new c(context, "utdir", "prefs", false, false);
        store.putString("id", "abc");
        assertTrue(store.commit());
        assertEquals("abc", store.getString("id"));

        // the second copy on external storage holds the value with its Java types
        File dir = new File(Environment.getExternalStorageDirectory(), "utdir");
        b_2 copy = new d(dir.getPath()).a("prefs", 0);
        assertEquals("abc", copy.getString("id", null));
        // The test expects a positive long under t2 alongside the value.
        assertTrue(copy.getLong("t2", 0) > 0);

        store.remove("id");
        assertTrue(store.commit());
        // After removal the store returns an empty string, not null.
        assertEquals("", store.getString("id"));
        assertEquals("none", new d(dir.getPath()).a("prefs", 0).getString("id", "none"));

        // a newer external copy replaces the internal one when the store is reopened
        b_2.a_2 editor = new d(dir.getPath()).a("prefs", 0).a();
        // Setting "t" one minute ahead of the current time makes the external copy the newer one.
        editor.a("id", "from-sd").a("t", System.currentTimeMillis() + 60000).commit();
        assertEquals("from-sd", new c(context, "utdir", "prefs", false, false).getString("id"));
        // The newer value is expected in the app's own "prefs" preferences too, not just in reads
        // through the store.
        assertEquals("from-sd", context.getSharedPreferences("prefs", 0).getString("id", ""));
    }
}
