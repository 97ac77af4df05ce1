/*
 * Dialog that places a scan-to-pay order and shows the result. Setters fill a BasePayProcess
 * before the dialog is first shown. onCreate builds the views and posts the order's parameters to
 * the configured scan URL, and the request reports back through resultHandler on the main thread.
 * A successful reply sets status to "0", and the dismiss listener passes the current status to the
 * callback held in ApiCallback.
 */
package com.weldatra.paysdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldatra.open.ApiCallback;
import com.weldatra.paysdk.callback.ScanPayCallback;
import com.weldatra.paysdk.config.ServerConfig;
import com.weldatra.paysdk.http.process.BasePayProcess;
import com.weldatra.paysdk.model.AliQrPay;
import com.weldatra.paysdk.payment.WxQrPay;
import com.weldatra.paysdk.request.QuZhiLianScanPayRequest;

/**
 * 扫码支付框：显示时向服务器下扫码单（payType "2" 为微信 WX_QR，其他为支付宝 ALI_QR），
 * 显示二维码内容和订单号；关闭时经 ApiCallback 的扫码回调报告状态（"0" 已下单，"-1" 下单失败）。
 */
public class ScanPayDialog extends Dialog {

    private final BasePayProcess order = new BasePayProcess();
    private TextView payDataView;
    private TextView orderNoView;
    /**
     * Stays "-1" unless a 900 or 901 reply arrives before the dialog is dismissed.
     */
    private String status = "-1";

    /**
     * Bound to the main looper, so the view updates below run on the UI thread whichever thread
     * sends the message.
     */
    private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 900:
                    WxQrPay wx = (WxQrPay) msg.obj;
                    showOrder("请用微信扫码支付：\n" + wx.getPayData(), wx.getOrderNo());
                    break;
                case 901:
                    AliQrPay ali = (AliQrPay) msg.obj;
                    showOrder("请用支付宝扫码支付：\n" + ali.getPayData(), ali.getOrderNo());
                    break;
                default: // 3、8
                    // msg.obj is joined as text, so a null obj shows as "null".
                    payDataView.setText("下单失败：" + msg.obj);
                    break;
            }
        }
    };

    public ScanPayDialog(Context context, int themeResId, boolean cancelable, boolean cancelOnTouchOutside) {
        super(context, themeResId);
        // Controls whether the back key closes the dialog; closing that way still fires the
        // dismiss listener.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The callback is read at dismiss time, so one set after the dialog was built is
                // still used; if none is set, the status is dropped.
                ScanPayCallback callback = ApiCallback.getScanPayCallback();
                if (callback != null) {
                    callback.onResult(status);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText("扫码支付");
        title.setTextSize(18);
        layout.addView(title);
        payDataView = new TextView(context);
        payDataView.setText("正在下单...");
        layout.addView(payDataView);
        orderNoView = new TextView(context);
        layout.addView(orderNoView);
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(close);
        setContentView(layout);

        // Runs on the first show, and buildParams is read at that moment, so setters called
        // afterwards do not change the order already sent.
        new QuZhiLianScanPayRequest(resultHandler).post(ServerConfig.getInstance().getScanPayUrl(),
                order.buildParams());
    }

    private void showOrder(String payText, String orderNo) {
        // Only successful replies reach this method, which is what turns the reported status to
        // "0".
        status = "0";
        payDataView.setText(payText);
        orderNoView.setText("订单号：" + orderNo);
    }

    public void setProductName(String productName) { order.setProductName(productName); }

    public void setPrice(String price) { order.setPrice(price); }

    public void setProductDesc(String productDesc) { order.setProductDesc(productDesc); }

    public void setExtendInfo(String extendInfo) { order.setExtendInfo(extendInfo); }

    /**
     * Only "2" maps to WX_QR; "1", null or any other value gives ALI_QR.
     */
    public void setPayType(String payType) { order.setPayType("2".equals(payType) ? "WX_QR" : "ALI_QR"); }

    public void setCouponId(String couponId) { order.setCouponId(couponId); }

    public void setRoleName(String roleName) { order.setRoleName(roleName); }

    public void setRoleId(String roleId) { order.setRoleId(roleId); }

    public void setRoleLevel(String roleLevel) { order.setRoleLevel(roleLevel); }

    public void setServerName(String serverName) { order.setServerName(serverName); }

    public void setServerId(String serverId) { order.setServerId(serverId); }

    public void setExtraParam(String extraParam) { order.setExtraParam(extraParam); }
}
