/*
 * Runs a payment page for the current order from ApiCallback: construction fills the product and
 * price views and wires the buttons, and every exit goes through finishWithResult, which reports a
 * status string to the PayCallbackManager callback and finishes the activity. The pay button needs
 * a user token, re-logging in if it is missing, then posts an H5 order for payType to
 * quzhilianHandler, which opens the returned URL. The scan button opens ScanPayDialog instead.
 * Balance and platform-coin replies come back on payResultHandler, which may call startPtbPay and
 * later show a result dialog. payType, priceYuan, couponId and tipDialog are the state these paths
 * share.
 */
package com.weldatra.paysdk.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldatra.open.ApiCallback;
import com.weldatra.open.FlagControl;
import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.activity.MCHWapPayActivity;
import com.weldatra.paysdk.activity.QuZhiLianPayActivity;
import com.weldatra.paysdk.bean.PayInfo;
import com.weldatra.paysdk.bean.PtbBalance;
import com.weldatra.paysdk.bean.PtbPayResult;
import com.weldatra.paysdk.bean.WapPayOrderInfo;
import com.weldatra.paysdk.callback.ScanPayCallback;
import com.weldatra.paysdk.callback.WftPayCallback;
import com.weldatra.paysdk.callback.ZfbPayCallback;
import com.weldatra.paysdk.dialog.MCTipDialog;
import com.weldatra.paysdk.dialog.PTBPayResultDialog;
import com.weldatra.paysdk.dialog.ScanPayDialog;
import com.weldatra.paysdk.http.process.H5PayProcess;
import com.weldatra.paysdk.http.process.PtbPayProcess;
import com.weldatra.paysdk.utils.AppUtil;
import com.weldatra.paysdk.utils.Logger;
import com.weldatra.paysdk.utils.NumberUtil;
import com.weldatra.paysdk.utils.ResourceUtil;
import com.weldatra.paysdk.utils.WebUtil;

import java.util.ArrayList;
import java.util.List;

public class QuZhiLianPayModel {

    private View rootView;
    private Activity activity;// 上下文环境

    private TextView payButton,scanPayButton;// 立即支付
    private TextView realPriceView;// 价格
    private TextView mchPriceView;// 价格
    private TextView productNameView;// 商品名称

    /**
     * Filled as two-decimal strings by onPtbBalanceResult and onBindBalanceResult, then compared
     * there against the price.
     */
    private String ptbBalance = "";
    private String bindBalance = "";
    private TextView ptbBalanceView;
    private TextView bbBalanceView;
    private TextView couponPriceView;
    private ImageView zfbCheckIcon;
    private ImageView wxCheckIcon;
    private ImageView ptbCheckIcon;
    private ImageView bindCheckIcon;
    private View wxLayout, alLayout, ptbLayout, bindPtbLayout;
    /**
     * Read from ApiCallback.order() while fields are initialised, before the constructor body
     * runs, so the order must already be set when this model is created; priceYuan starts as the
     * same string and is what the scan and platform-coin checks use.
     */
    private String goodsPriceYuan = ApiCallback.order().getGoodsPriceYuan(); // 元为单位
    private String priceYuan = goodsPriceYuan;
    /**
     * Passed as-is to ScanPayDialog and to PtbPayProcess when the pay type is not "2"; startH5Pay
     * sends "0" instead.
     */
    private String couponId = "";
    /**
     * With a non-empty token the payment starts at once; otherwise ReLoginHelper runs first and
     * the payment starts only if its listener reports success, else a login toast is shown.
     */
    private View.OnClickListener payClickListener = new View.OnClickListener() { // 支付按钮监听器
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(UserManager.getInstance().getToken())) {
                startPayByType();
            } else {
                new ReLoginHelper(activity).reLogin(new ReLoginHelper.ReLoginListener() {
                    @Override
                    public void onResult(boolean success) {
                        Logger.debug("QuZhiLianPayModel", "reLogin res = " + success);
                        if (success) {
                            startPayByType();
                        } else {
                            showMessage("请登录");
                        }
                    }
                });
            }
        }
    };
    /**
     * Used only to build the price label in refreshPayTypeView; discountEnabled keeps its default
     * false because no method in this class assigns it, so the plain price is shown.
     */
    private float discountRate;
    private boolean discountEnabled;
    /**
     * 1 selects ALI_H5 and 2 selects WX_H5 in startPayByType; 3 and 4 can be stored by
     * payTypeClickListener but start no payment there.
     */
    private int payType = 1; // 支付方式
    MCTipDialog tipDialog;
    /**
     * Chooses in handlePtbPayResult whether the success dialog shows goodsPriceYuan labelled as
     * bound coin or priceYuan labelled as platform coin.
     */
    private boolean bindPtbMode; // 是否绑定平台币支付

    private List<PTBPayResultDialog> ptbResultList = new ArrayList<>();


    /**
     * The no-arg Handler fields are bound to the Looper of the thread running this constructor, so
     * the model must be built on a thread with a Looper, normally the main thread.
     */
    public QuZhiLianPayModel(Activity activity, View view) {
        // 价格不是数字时抛出 NumberFormatException
        Double.valueOf(priceYuan).doubleValue();
        // 初始化参数
        bindActivityAndView(activity, view);
        // initViews must follow bindActivityAndView: getResourceId resolves ids through activity
        // and every lookup goes through rootView, and both are null before that call.
        initViews();
        initDiscountRate();
    }

    /**
     * The scan dialog's status is only logged; the page reports "0" and closes whatever value
     * arrives.
     */
    private ScanPayCallback scanPayCallback = new ScanPayCallback() {
        @Override
        public void onResult(String payStatus) {
            Logger.debug("QuZhiLianPayModel", "fun # scanPayCallback code = " + payStatus);
            finishWithResult("0");
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * what == 1 carries the PayInfo from startH5Pay. The page closes with "0", or with "-1" if
     * opening the URL throws. what == 3 or 8 (the order failed) shows why and closes with "-1".
     */
    private Handler quzhilianHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Other what values are ignored, so the page stays open and no result is reported.
            switch (msg.what) {
                case 1: {
                    PayInfo payInfo = (PayInfo) msg.obj;
                    // Opening the URL counts as success: "0" is reported and the page closes as
                    // soon as WebUtil.openUrl returns without throwing.
                    String payStatus="0";
                    String uri = payInfo.getUrl();
                    try {
                        WebUtil.openUrl(activity, uri);
                    } catch (Exception e) {
                        Log.e("quzhilianHandler 支付异常：", e.toString());
                        payStatus = "-1";
                    }

                    finishWithResult(payStatus);

                    break;
                }
                case 3:
                case 8: {
                    showMessage("支付失败：" + msg.obj);
                    finishWithResult("-1");
                    break;
                }
            }
        }

    };

    /**
     * Unlike scanPayCallback, this callback and wftPayCallback forward the received status string
     * unchanged to finishWithResult.
     */
    private ZfbPayCallback zfbPayCallback = new ZfbPayCallback() {
        @Override
        public void onResult(String payStatus) {
            Logger.debug("QuZhiLianPayModel", "fun # zfbPayCallback code = " + payStatus);
            finishWithResult(payStatus);
        }
    };

    private WftPayCallback wftPayCallback = new WftPayCallback() {
        @Override
        public void onResult(String payStatus) {
            Logger.debug("QuZhiLianPayModel", "fun # wftPayCallback code = " + payStatus);
            finishWithResult(payStatus);
        }
    };

    public void release() {
    }

    /**
     * Closes with "0"; handlePtbPayResult attaches it to the success dialog's close control.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishWithResult("0");
        }
    };


    /**
     * Any key released on the success dialog reports "0" and closes the page. Returning false
     * leaves the event unconsumed.
     */
    DialogInterface.OnKeyListener dismissKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                finishWithResult("0");
            }
            return false;
        }
    };


    /**
     * 支付结果 handler
     */
    public Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply hides the loading dialog first, including the balance replies that go on
            // to call startPtbPay, which shows a new one.
            dismissLoading();
            switch (msg.what) {
                // The order page starts only if AppUtil.isWeixinInstalled passes; otherwise a
                // toast is shown, FlagControl.flag is set true, and this page stays open.
                case 34:
                    // 判断是否安装微信
                    if (AppUtil.isWeixinInstalled(activity)) {
                        Intent intent = new Intent(activity, MCHWapPayActivity.class);
                        WapPayOrderInfo wapPayOrderInfo = (WapPayOrderInfo) msg.obj;
                        intent.putExtra("WapPayOrderInfo", wapPayOrderInfo);
                        activity.startActivity(intent);
                    } else {
                        ToastUtil.show(activity, "没有安装微信应用");
                        FlagControl.flag = true;
                    }
                    break;
                case 22: // 平台币支付结果
                    handlePtbPayResult(msg.obj);
                    break;
                case 35:
                    showMessage("支付失败：" + msg.obj);
                    FlagControl.flag = true;
                    break;
                // Unlike cases 35 and 307, this failure leaves FlagControl.flag as it is.
                case 23:
                    showMessage("支付失败：" + msg.obj);
                    break;
                // Same launch as case 34, but without the install check.
                case 306:
                    WapPayOrderInfo wapPayOrderInfo = (WapPayOrderInfo) msg.obj;
                    Intent intent = new Intent(activity, MCHWapPayActivity.class);
                    intent.putExtra("WapPayOrderInfo", wapPayOrderInfo);
                    activity.startActivity(intent);
                    break;
                case 307:
                    showMessage("支付失败：" + msg.obj);
                    FlagControl.flag = true;
                    break;
                case 24: // 获取平台币余额
                    onPtbBalanceResult(msg.obj);
                    break;
                case 328: // 绑定平台币支付
                    onBindBalanceResult(msg.obj);
                    break;
                case 329: //获取绑余额信息出现异常
                    showMessage("获取绑余额信息出现异常：" + msg.obj);
                    FlagControl.flag = true;
                    break;
                case 25: //获取平台币出现异常
                    showMessage("获取平台币出现异常：" + msg.obj);
                    FlagControl.flag = true;
                    break;
                case 5657: //下单成功
                    showMessage("下单成功：" + msg.obj);
                    break;
            }
        }
    };

    /**
     * Both balances are reformatted to two decimals, e.g. "12.3" becomes "12.30"; the bound
     * balance is then compared with goodsPriceYuan, so a price of "6" gives 12.30 - 6 >= 0 and
     * starts coin pay type "2", while a price of "20" shows the low-balance toast.
     */
    private void onBindBalanceResult(Object data) {
        FlagControl.flag = true;
        PtbBalance balance = (PtbBalance) data;
        ptbBalance = String.format("%.2f", Float.valueOf(balance.getPtbBalance()));
        bindBalance = String.format("%.2f", Float.valueOf(balance.getBindBalance()));
        float goodsPrice = Float.parseFloat(goodsPriceYuan);
        if (NumberUtil.parseNumber(bindBalance) - goodsPrice >= 0) {
            startPtbPay("2");
        } else {
            showMessage("绑定平台币余额不足");
        }
    }

    /**
     * Same flow as onBindBalanceResult, but the platform-coin balance is checked against priceYuan
     * and payment uses type "1"; a balance equal to the price, such as "6.00" for "6", still
     * passes because the test is >= 0.
     */
    private void onPtbBalanceResult(Object data) {
        FlagControl.flag = true;
        PtbBalance balance = (PtbBalance) data;
        ptbBalance = String.format("%.2f", Float.valueOf(balance.getPtbBalance()));
        bindBalance = String.format("%.2f", Float.valueOf(balance.getBindBalance()));
        // This local float shadows the priceYuan field; Float.parseFloat throws
        // NumberFormatException on a non-numeric price.
        float priceYuan = Float.parseFloat(this.priceYuan);
        if (NumberUtil.parseNumber(ptbBalance) - priceYuan >= 0) {
            startPtbPay("1");
        } else {
            showMessage("平台币余额不足");
        }
    }

    /**
     * The cast throws ClassCastException unless the activity is a QuZhiLianPayActivity, so the
     * model works only when hosted in that activity.
     */
    private void bindActivityAndView(Activity act, View view) {
        this.activity = act;
        this.rootView = view;

        QuZhiLianPayActivity quZhiLianPayActivity = (QuZhiLianPayActivity) activity;

    }

    /**
     * Fixes the rate at 10, which refreshPayTypeView shows only when discountEnabled is true.
     */
    private void initDiscountRate() {
        discountRate = 10;
    }

    /**
     * Looks up each view by name through getResourceId, fills the product name and price labels
     * from the current order, hides the balance and coupon views and the two coin layouts, and
     * wires the listeners. Only layout_wx and layout_al get payTypeClickListener, so taps can set
     * payType only to 1 or 2.
     */
    private void initViews() {
        scanPayButton = rootView.findViewById(getResourceId("btn_saoma_pay"));
        realPriceView = rootView.findViewById(getResourceId("tv_real_price"));
        productNameView = rootView.findViewById(getResourceId("tv_wupin_name"));
        mchPriceView = rootView.findViewById(getResourceId("tv_mch_pice"));
        ptbBalanceView = rootView.findViewById(getResourceId("txt_mch_ptb_balance"));
        bbBalanceView = rootView.findViewById(getResourceId("txt_mch_bb_balance"));
        zfbCheckIcon = rootView.findViewById(getResourceId("mch_img_choose_zfb"));
        wxCheckIcon = rootView.findViewById(getResourceId("mch_img_choose_wx"));
        ptbCheckIcon = rootView.findViewById(getResourceId("mch_img_choose_ptb"));
        bindCheckIcon = rootView.findViewById(getResourceId("mch_img_choose_bind"));
        payButton = rootView.findViewById(getResourceId("btn_mch_pay"));
        couponPriceView = rootView.findViewById(getResourceId("tv_coupon_price"));
        TextView chooseCoupon = rootView.findViewById(getResourceId("tv_choose_coupon"));

        // 设置商品名称
        String productWithPrice = ApiCallback.order().getProductName() + "（价格：" + goodsPriceYuan + "元）";

        productNameView.setText(productWithPrice);
        // 设置商品价格
        mchPriceView.setText(ApiCallback.order().getGoodsPriceYuan() + "元");
        mchPriceView.setVisibility(View.VISIBLE);
        realPriceView.setText(ApiCallback.order().getGoodsPriceYuan() + "元");
        realPriceView.setVisibility(View.VISIBLE);
        ptbBalanceView.setVisibility(View.INVISIBLE);
        bbBalanceView.setVisibility(View.INVISIBLE);
        couponPriceView.setVisibility(View.INVISIBLE);

        wxLayout = rootView.findViewById(getResourceId("layout_wx"));
        alLayout = rootView.findViewById(getResourceId("layout_al"));
        ptbLayout = rootView.findViewById(getResourceId("layout_ptb"));
        bindPtbLayout = rootView.findViewById(getResourceId("layout_bind_ptb"));

        // 微信支付
        wxLayout.setOnClickListener(payTypeClickListener);
        // 支付宝支付
        alLayout.setOnClickListener(payTypeClickListener);
        // 点击支付按钮
        payButton.setOnClickListener(payClickListener);


        // 微信支付、支付宝支付默认显示
        wxLayout.setVisibility(View.VISIBLE);
        alLayout.setVisibility(View.VISIBLE);


        // INVISIBLE hides the coin layouts but keeps their space, and they are given no click
        // listener.
        ptbLayout.setVisibility(View.INVISIBLE);
        bindPtbLayout.setVisibility(View.INVISIBLE);

        // 关闭
        rootView.findViewById(getResourceId("btn_mch_back")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button reports "-1", unlike closeListener, which reports "0".
                finishWithResult("-1");

            }
        });

        scanPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Double.valueOf throws NumberFormatException on a non-numeric priceYuan; a price
                // of "0" or "0.00" is refused with a toast instead of opening the dialog.
                if(Double.valueOf(priceYuan)<=0){

                    ToastUtil.show(activity, "支付金额不满足扫码付款条件，请选择其他付款方式");
                }else {
                    // Registered with ApiCallback before the dialog is shown; when invoked,
                    // scanPayCallback closes this page with "0".
                    ApiCallback.setScanPayCallback(scanPayCallback);
                    final ScanPayDialog scanPayDialog = new ScanPayDialog(activity, ResourceUtil.getResId(activity, "style",
                            "mch_MyDialogStyle"), true, true);
                    scanPayDialog.setProductName(ApiCallback.order().getProductName());
                    scanPayDialog.setPrice(ApiCallback.order().getGoodsPriceYuan());
                    scanPayDialog.setProductDesc(ApiCallback.order().getProductDesc());
                    scanPayDialog.setExtendInfo(ApiCallback.order().getExtendInfo());
                    // Pay type is fixed at "1", and the price sent is the order's goodsPriceYuan,
                    // not priceYuan.
                    scanPayDialog.setPayType("1");
                    scanPayDialog.setCouponId(QuZhiLianPayModel.this.couponId);
                    scanPayDialog.setRoleName(ApiCallback.order().getRoleName());
                    scanPayDialog.setRoleId(ApiCallback.order().getRoleId());
                    scanPayDialog.setRoleLevel(ApiCallback.order().getRoleLevel());
                    scanPayDialog.setServerName(ApiCallback.order().getServerName());
                    scanPayDialog.setServerId(ApiCallback.order().getGameServerId());
                    scanPayDialog.setExtraParam(ApiCallback.order().getExtra_param());
                    scanPayDialog.show();
                }

            }
        });


    }

    /**
     * 设置支付方式按钮
     */
    private View.OnClickListener payTypeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Ids are resolved by name on every click and compared with the tapped view's id; a
            // view that matches none leaves payType unchanged but still refreshes the view.
            if (v.getId() == getResourceId("layout_al")) {
                payType = 1;
            } else if (v.getId() == getResourceId("layout_wx")) {
                payType = 2;
            } else if (v.getId() == getResourceId("layout_ptb")) {
                payType = 3;
            } else if (v.getId() == getResourceId("layout_bind_ptb")) {
                payType = 4;
            }
            refreshPayTypeView(payType);
        }
    };

    /**
     * Only types 1 and 2 update the UI: each writes priceYuan into both price labels and shows its
     * own check icon, and any other type returns before the coin check icons are hidden. With
     * discountEnabled false and priceYuan "6", mchPriceView shows "6元"; when it is true it shows
     * "6元（10.0折）", because the float rate prints with one decimal.
     */
    private void refreshPayTypeView(int payType) {
        switch (payType) {
            case 1: // 支付宝
                realPriceView.setText(priceYuan + "元");
                mchPriceView.setText(discountEnabled ? (priceYuan + "元" + "（" + discountRate + "折）") : (priceYuan + "元"));
                zfbCheckIcon.setVisibility(View.VISIBLE);
                wxCheckIcon.setVisibility(View.GONE);
                break;

            case 2: // 微信
                realPriceView.setText(priceYuan + "元");
                // 1、是否有优惠
                mchPriceView.setText(discountEnabled ? (priceYuan + "元" + "（" + discountRate + "折）") : (priceYuan + "元"));
                zfbCheckIcon.setVisibility(View.GONE);
                wxCheckIcon.setVisibility(View.VISIBLE);
                break;

            default:
                return;
        }
        ptbCheckIcon.setVisibility(View.GONE);
        bindCheckIcon.setVisibility(View.GONE);
    }

    /**
     * Resolves a view id from its resource name at runtime through ResourceUtil using activity, so
     * it cannot run before bindActivityAndView.
     */
    private int getResourceId(String name) {
        return ResourceUtil.getResId(activity, "id", name);
    }

    /**
     * Maps payType 1 to "ALI_H5" and 2 to "WX_H5"; any other value does nothing, so the pay button
     * gives no feedback.
     */
    private void startPayByType() {
        switch (payType) {
            case 1:
                startH5Pay("ALI_H5");
                break;
            case 2:
                startH5Pay("WX_H5");
                break;

            default:
                break;
        }
    }

    /**
     * Keeps only the latest dialog in tipDialog, and that is the one dismissLoading closes.
     */
    private void showLoading(String message) {

        MCTipDialog.Builder mcTipBuilder = new MCTipDialog.Builder().setMessage(message);
        tipDialog = mcTipBuilder.show(activity, activity.getFragmentManager());
    }

    /**
     * Does nothing if showLoading has not run yet; it is called from both payResultHandler and
     * handlePtbPayResult.
     */
    private void dismissLoading() {

        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    /**
     * Sends the order with the given H5 pay type, the order's goodsPriceYuan and coupon id "0";
     * the reply goes to quzhilianHandler, which opens the URL on what 1 or closes with "-1" on
     * what 3 or 8. No loading dialog is shown for this request.
     */
    private void startH5Pay(String payType) {

        H5PayProcess h5Pay = new H5PayProcess();
        h5Pay.setProductName(ApiCallback.order().getProductName());
        h5Pay.setPrice(ApiCallback.order().getGoodsPriceYuan());
        h5Pay.setProductDesc(ApiCallback.order().getProductDesc());
        h5Pay.setServerName(ApiCallback.order().getServerName());
        h5Pay.setRoleName(ApiCallback.order().getRoleName());
        h5Pay.setRoleId(ApiCallback.order().getRoleId());
        h5Pay.setServerId(ApiCallback.order().getGameServerId());
        h5Pay.setRoleLevel(ApiCallback.order().getRoleLevel());
        h5Pay.setPayType(payType);
        h5Pay.setCouponId("0");
        h5Pay.setExtendInfo(ApiCallback.order().getExtendInfo());
        h5Pay.setExtraParam(ApiCallback.order().getExtra_param());
        h5Pay.post(quzhilianHandler);
    }

    /**
     * 弹出一个吐司提示
     *
     * @param msg 提示的内容
     */
    private void showMessage(String msg) {
        ToastUtil.show(activity, msg);
        Logger.debug("QuZhiLianPayModel", msg);
    }

    /**
     * 开始平台币支付, 1:平台币 2:绑定平台币
     *
     * @param payType 付款方式（平台币或者是绑定平台币）
     */
    public final void startPtbPay(String payType) {
        // The loading dialog stays up until payResultHandler receives a message, because that
        // handler calls dismissLoading first.
        this.showLoading("正在交易...");


        PtbPayProcess ptbPay = new PtbPayProcess();
        ptbPay.setProductName(ApiCallback.order().getProductName());
        ptbPay.setPrice(ApiCallback.order().getGoodsPriceYuan());
        ptbPay.setProductDesc(ApiCallback.order().getProductDesc());
        ptbPay.setExtendInfo(ApiCallback.order().getExtendInfo());
        ptbPay.setRoleName(ApiCallback.order().getRoleName());
        ptbPay.setServerName(ApiCallback.order().getServerName());
        ptbPay.setRoleId(ApiCallback.order().getRoleId());
        ptbPay.setServerId(ApiCallback.order().getGameServerId());
        ptbPay.setExtraParam(ApiCallback.order().getExtra_param());
        ptbPay.setRoleLevel(ApiCallback.order().getRoleLevel());
        // The coupon is sent for any pay type other than "2"; a null payType throws
        // NullPointerException here.
        if (!payType.equals("2")) {
            ptbPay.setCouponId(couponId);
        }
        ptbPay.setPayType(payType);
        // Replies arrive on payResultHandler, where case 22 routes the coin payment result to
        // handlePtbPayResult.
        ptbPay.post(payResultHandler, activity);
    }


    /**
     * 回调支付结果并关闭页面
     *
     * @param payStatus 支付状态信息
     */
    protected void finishWithResult(String payStatus) {
        // The callback runs before finish(), and PayCallbackManager must already hold a callback.
        // In this class "0" comes from the success, close and scan paths, and "-1" from failures
        // and the back button; other strings come straight from zfbPayCallback and wftPayCallback.
        PayCallbackManager.getInstance().getPayCallback().callback(payStatus);
        activity.finish();
    }

    /**
     * A status of "1" counts as success and shows the result dialog, whose key listener and close
     * control both report "0". Any other status, or a null result, shows the result message, or
     * "支付失败" when it is empty, and closes with "-1". A non-null result with a null status throws
     * NullPointerException.
     */
    protected void handlePtbPayResult(Object data) {
        PtbPayResult result = (PtbPayResult) data;
        dismissLoading();
        if (result != null && result.getStatus().equals("1")) {
            PTBPayResultDialog.Builder builder = bindPtbMode ? new PTBPayResultDialog.Builder().setPrice(goodsPriceYuan).setProductName(ApiCallback.order().getProductName()).setPayType("绑定平台币").setDetail(result.getDetail()) : new PTBPayResultDialog.Builder().setPrice(priceYuan).setProductName(ApiCallback.order().getProductName()).setPayType("平台币").setDetail(result.getDetail());
            builder.setOnKeyListener(dismissKeyListener).setCloseListener(closeListener).show(activity, activity.getFragmentManager());
        } else {
            String msg = (result == null || TextUtils.isEmpty(result.getMessage())) ? "支付失败" : result.getMessage();
            showMessage(msg);
            finishWithResult("-1");

        }
    }
}
