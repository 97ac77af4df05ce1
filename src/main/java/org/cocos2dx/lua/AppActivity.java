package org.cocos2dx.lua;

import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInterface.init(this);
        PermissionUtils.getInstance().checkPermission(this, PermissionUtils.LOGIN, new PermissionUtils.PermissionCallBack() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "permission onSuccess");
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "permission onFailed");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
