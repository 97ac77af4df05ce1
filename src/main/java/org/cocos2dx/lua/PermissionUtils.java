/*
 * Runs runtime permission checks through one shared instance, which the nested holder class
 * creates lazily when getInstance is first called. checkPermission stores the activity and
 * callback, picks the permission group for the given use, and then either reports success at once
 * or asks the system for the missing permissions. The activity has to pass the system's answer
 * into onRequestPermissionsResult, which then calls back with success or failure. Because all of
 * this state lives in the singleton, a new checkPermission call replaces the activity, callback
 * and group of any check still waiting.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    private static final String TAG = "PermissionUtils";
    public static final int INIT=1;
    public static final int LOGIN =2;
    public static final int AUDIO =3;

    private Activity mActivity;
    private int PERMISSION_REQUEST_CODE;
    private PermissionCallBack permissionCallBack;

    /**
     * Starts empty and keeps the last group chosen. INIT and unknown use values leave it
     * unchanged, so they recheck whatever LOGIN or AUDIO set before, or nothing on a first call.
     */
    private String[] permissions_Group = new String[]{};


    private static class PermissionHolder{
        private static PermissionUtils instance=new PermissionUtils();
    }

    private PermissionUtils() {
    }

    public static PermissionUtils getInstance(){


        return PermissionHolder.instance;
    }

    /**
     * Builds a dialog whose confirm button opens the system settings page of this app, while
     * cancel only closes it.
     */
    private void openAppDetails() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("游戏授权提示");
        builder.setMessage("游戏需要“存储空间”，“电话” 和 “麦克风”权限，未允许可能造成游戏无法正常运行！");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("前往设置手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                mActivity.startActivity(intent);
            }
        });
        builder.create().show();
    }

    public void checkPermission (Activity mActivity, int use, PermissionCallBack permissionCallBack) {
        Log.d(TAG, "checkPermission");
        this.mActivity = mActivity;
        this.permissionCallBack = permissionCallBack;

        // Before API 23 permissions are granted at install time, so success is reported without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (use) {
                case INIT:
                    break;
                case LOGIN:
                    permissions_Group = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    // Must match the code checked in onRequestPermissionsResult. Until a LOGIN
                    // or AUDIO call sets it, the code stays 0.
                    PERMISSION_REQUEST_CODE = 10086;
                    break;
                case AUDIO:
                    permissions_Group = new String[]{Manifest.permission.RECORD_AUDIO};
                    PERMISSION_REQUEST_CODE = 10086;
                    break;
            }

            List<String> permissions_needRequest = new ArrayList<>();
            for (String permission : permissions_Group ) {
                int grantResult = mActivity.checkSelfPermission(permission);
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    permissions_needRequest.add(permission);
                    Log.d(TAG, "needRequest add");
                }
            }
            // With nothing missing, onSuccess runs synchronously and no system dialog appears.
            if (permissions_needRequest.size() == 0 || permissions_needRequest.isEmpty()) {
                Log.d(TAG, "checkPermission权限都已允许");
                this.permissionCallBack.onSuccess();
            } else {
                Log.d(TAG, "checkPermission有权限未允许");
                // This request is asynchronous: the answer arrives later through the activity and
                // onRequestPermissionsResult.
                mActivity.requestPermissions(permissions_needRequest.toArray(new String[permissions_needRequest.size()]),
                        PERMISSION_REQUEST_CODE);
            }
        } else {
            this.permissionCallBack.onSuccess();
        }
    }

    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResultCode：" + requestCode);
        // Results for any other request code are ignored, and the callback stays uncalled for this
        // check.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            List<String> permissions_Denied = new ArrayList<>();
            List<String> permissions_Never_Ask = new ArrayList<>();
            for (int i = 0; i < permissions.length; i ++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // For a denied permission, a false rationale answer is taken to mean "don't
                    // ask again". Both lists lead to onFailed and differ only in logging.
                    if (mActivity.shouldShowRequestPermissionRationale(permissions[i])) {
                        permissions_Denied.add(permissions[i]);
                        Log.d(TAG, "拒绝Permissions");
                    } else {
                        permissions_Never_Ask.add(permissions[i]);
                        Log.d(TAG, "勾选不再询问Permissions");
                    }
                }
            }
            // One denial of any kind fails the whole check. An empty result, which Android
            // delivers when the request is interrupted, passes with onSuccess.
            if (permissions_Denied.size() > 0 || permissions_Never_Ask.size() > 0) {
                permissionCallBack.onFailed();
            } else if (permissions_Denied.size() == 0 && permissions_Never_Ask.size() == 0) {
                Log.d(TAG, "onRequestPermissionsResult权限都已允许");
                permissionCallBack.onSuccess();
            }
        }
    }


    public interface PermissionCallBack{
        void onSuccess();

        void onFailed();
    }


}
