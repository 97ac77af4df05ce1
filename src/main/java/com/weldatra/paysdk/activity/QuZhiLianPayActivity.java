/*
 * Hosts the pay screen: inflates mch_activity_pay, hands the activity and root view to
 * QuZhiLianPayModel, and releases the model on destroy.
 */
package com.weldatra.paysdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.weldatra.paysdk.payment.QuZhiLianPayModel;
import com.weldatra.paysdk.utils.ResourceUtil;

/**
 * 支付页面：加载布局 mch_activity_pay，交给 QuZhiLianPayModel。打开前须设置 ApiCallback 的订单。
 */
public class QuZhiLianPayActivity extends Activity {

    private QuZhiLianPayModel payModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(ResourceUtil.getResId(this, "layout", "mch_activity_pay"), null);
        setContentView(view);
        payModel = new QuZhiLianPayModel(this, view);
    }

    @Override
    protected void onDestroy() {
        // payModel is null if onCreate threw before the model was built; release runs before
        // super.onDestroy.
        if (payModel != null) {
            payModel.release();
        }
        super.onDestroy();
    }
}
