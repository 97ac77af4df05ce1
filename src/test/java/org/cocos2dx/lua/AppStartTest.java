package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void luaEntryReturnsHandlerResultAndEmptyForUnknownName() {
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals("1075", AppInterface.callFunc("GetSdkAppId", "", ""));
        assertEquals("", AppInterface.callFunc("NoSuchFunction", "{}", ""));
    }

    @Test
    public void storagePermissionsRequestedAtStartAndAnswered() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));

        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted, granted});
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted, PackageManager.PERMISSION_DENIED});
        String log = ShadowLog.getLogsForTag("AppActivity").toString();
        assertTrue(log, log.indexOf("permission onSuccess") >= 0 && log.indexOf("permission onFailed") > log.indexOf("permission onSuccess"));
    }
}
