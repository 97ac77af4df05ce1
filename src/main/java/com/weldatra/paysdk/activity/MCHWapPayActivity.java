/*
 * Activity with no layout: in one onCreate it reads the order extra, opens its URL and finishes.
 */
package com.weldatra.paysdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.weldatra.paysdk.bean.WapPayOrderInfo;
import com.weldatra.paysdk.utils.WebUtil;

/**
 * wap 支付：用浏览器打开 extra "WapPayOrderInfo" 中的支付链接后关闭。
 */
public class MCHWapPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WapPayOrderInfo info = (WapPayOrderInfo) getIntent().getSerializableExtra("WapPayOrderInfo");
        // A missing extra makes info null; the resulting NullPointerException is caught and
        // logged, and finish still runs.
        try {
            WebUtil.openUrl(this, info.getUrl());
        } catch (Exception e) {
            Log.e("MCHWapPayActivity", "open wap pay url failed: " + e);
        }
        finish();
    }
}
