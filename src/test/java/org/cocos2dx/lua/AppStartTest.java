/*
 * Starts AppActivity under Robolectric and checks its start-up work. It checks the Lua entry's
 * lookup by name, the storage and microphone permission requests and answers, and notch detection.
 * Notch height is read both from window insets after the window is attached and from the default
 * display during onCreate, where the result reaches Lua as a printed JSON callback captured by
 * LuaCalls.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;

import org.cocos2dx.lib.LuaCalls;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void luaEntryReturnsHandlerResultAndEmptyForUnknownName() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // A known name returns its handler's string. An unknown name returns an empty string, not
        // null.
        assertEquals("1075", AppInterface.callFunc("GetSdkAppId", "", ""));
        assertEquals("", AppInterface.callFunc("NoSuchFunction", "{}", ""));
    }

    @Test
    public void storagePermissionsRequestedAtStartAndAnswered() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Start requests the two storage permissions, in this order.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));

        int granted = PackageManager.PERMISSION_GRANTED;
        // Answered first with both granted, then with one denied. The log must show onSuccess and,
        // after it, onFailed.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted, granted});
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted, PackageManager.PERMISSION_DENIED});
        String log = ShadowLog.getLogsForTag("AppActivity").toString();
        // The log is passed as the message so a failure shows what was logged.
        assertTrue(log, log.indexOf("permission onSuccess") >= 0 && log.indexOf("permission onFailed") > log.indexOf("permission onSuccess"));
    }

    @Test
    public void audioUseRequestsMicrophone() {
        // Pre-granting storage stops start from asking for it, so the last request seen is the
        // microphone one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        PermissionUtils.getInstance().checkPermission(activity, PermissionUtils.AUDIO, null);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void notchChecksReadTheCutoutAndTheBooleanResource() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // Puts a cutout with an 80-pixel top inset into the window's insets state.
        decor.getViewRootImpl().getInsetsController().getState().setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
        // Insets are applied on the main looper, so the test idles before reading.
        decor.requestApplyInsets();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NotchPhoneUtils.hasNotchGoogle(activity));
        // smHeight is expected to equal the 80-pixel top inset.
        assertEquals(80, NotchPhoneUtils.smHeight());

        final Resources res = activity.getResources();
        // Only the constructor receives the wrapped context. The static check that follows is
        // expected to read its resources through it.
        new NotchPhoneUtils(new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String defType, String defPackage) {
                        // a false framework boolean stands in for the vendor's config_screen_has_notch
                        return super.getIdentifier("config_maskMainBuiltInDisplayCutout", defType, defPackage);
                    }
                };
            }
        });
        assertFalse(NotchPhoneUtils.hasNotchLenovo());
    }

    @Test
    public void notchReadAtStartComesFromTheDisplayBeforeTheWindowIsAttached() throws Exception {
        // Sets the manufacturer so onCreate takes the branch this test targets.
        ShadowBuild.setManufacturer("Google");
        // The cutout is placed on the default display because create() alone leaves the window
        // unattached, so no window insets exist yet.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(100, 0, 220, 80), null, null));
        // Kept so System.out can be restored after capture.
        PrintStream out = System.out;
        LuaCalls lua = LuaCalls.install();
        Robolectric.buildActivity(AppActivity.class).create();
        assertEquals(80, NotchPhoneUtils.smHeight()); // what the Samsung branch reads in onCreate
        JSONObject call = new JSONObject(lua.await("__G__AppInterface__jsonCallback__", 5000));
        // Restored before the assertions, so a failing assertion does not leave the capture
        // installed.
        System.setOut(out);
        assertEquals("event_sdk_screen_notch", call.getString("func"));
        // left is the status bar height plus 20, so a 63-pixel status bar gives 83.
        assertEquals(NotchPhoneUtils.getStatusBarHeight() + 20, new JSONObject(call.getString("param")).getInt("left"));
    }
}
