/*
 * Implements the game-facing SDK API by combining the platform SDK from ModuleManager with
 * requests to the SDK's own server. Initialization runs the splash screen, then platform init,
 * then server init, and ends by setting the initialized flag. Login runs platform login, then
 * server login. Payment creates an order on the server, then hands it to platform pay. sdkLogin
 * needs a completed sdkInit, and logout, the game center, pay and role reports need a login in
 * SdkManager. A missing callback throws SdkException. Other failed preconditions return early,
 * reporting code -1 through the callback where there is one.
 */
package com.norsadex.gamesdk.core.handler.proxy;

import android.app.Activity;

import com.norsadex.gamesdk.core.exception.SdkException;
import com.norsadex.gamesdk.core.handler.SdkManager;
import com.norsadex.gamesdk.core.http.common.HttpResultCallback;
import com.norsadex.gamesdk.core.http.common.NorsaDexParamsBuilder;
import com.norsadex.gamesdk.core.http.common.NorsaDexRespType;
import com.norsadex.gamesdk.core.http.request.NorsaDexReqLogin;
import com.norsadex.gamesdk.core.http.request.NorsaDexReqOrder;
import com.norsadex.gamesdk.core.http.request.NorsaDexReqRoleReport;
import com.norsadex.gamesdk.core.http.response.NorsaDexRepsLogin;
import com.norsadex.gamesdk.core.http.response.NorsaDexRepsOrder;
import com.norsadex.gamesdk.core.module.ModuleManager;
import com.norsadex.gamesdk.core.open.entity.NorsaDexPayInfo;
import com.norsadex.gamesdk.core.open.entity.NorsaDexRoleInfo;
import com.norsadex.gamesdk.core.open.entity.NorsaDexUserInfo;
import com.norsadex.gamesdk.core.open.listener.NorsaDexCallback;
import com.norsadex.gamesdk.core.open.listener.NorsaDexExitCallback;
import com.norsadex.gamesdk.core.open.listener.NorsaDexLoginCallback;
import com.norsadex.gamesdk.core.platform.entity.NorsaDexPlatOrderInfo;
import com.norsadex.gamesdk.core.platform.entity.NorsaDexPlatUserInfo;
import com.norsadex.gamesdk.core.standard.INorsaDexSdk;
import com.norsadex.gamesdk.core.ui.splash.SplashScreen;
import com.norsadex.gamesdk.framework.NorsaDex;
import com.norsadex.gamesdk.framework.common.util.LogUtils;
import com.norsadex.gamesdk.framework.http.RequestParams;

/**
 * Bridges the game-facing INorsaDexSdk calls to the platform SDK from ModuleManager and to the SDK's
 * own server. Each call checks its preconditions first and reports through the caller's callback.
 */
public final class NorsaDexSdkProxy implements INorsaDexSdk
{
    /**
     * Holds the Activity from the latest sdkInit call. It is reused by the splash listener and
     * passed to LoginResultCallback in requestServerLogin.
     */
    private Activity      activity;
    /**
     * Package-private so that InitResultCallback can set it once server init succeeds. sdkInit and
     * sdkLogin read it.
     */
    boolean initialized = false;

    @Override
    public void sdkInit(Activity activity, final NorsaDexCallback<String> callback) {
        // The activity is saved before any check, so even a call that then fails on a null
        // activity replaces the one saved earlier.
        this.activity = activity;
        if (callback == null) {
            throw new SdkException("初始化回调未设置!");
        }

        if (activity == null) {
            callback.onFail(-1, "activity 未设置!");
            return;
        }

        // Once init has completed, repeat calls skip the splash, platform init and server init,
        // and succeed at once.
        if (initialized) {
            LogUtils.i("SDK已初始化");
            callback.onSuccess("");
            return;
        }

        /**
         * 显示闪屏
         */
        SplashScreen splashScreen = new SplashScreen(this.activity);
        // Platform init starts only after the splash finishes. The game's callback is wrapped in
        // SdkInitCallback, which goes on to server init.
        splashScreen.setOnSplashListener(new SplashScreen.OnSplashListener() {
            @Override
            public void onSplashFinish() {
                LogUtils.i("SplashScreen finish");
                ModuleManager.getInstance().getPlatformSdk().sdkInit(NorsaDexSdkProxy.this.activity, new SdkInitCallback(NorsaDexSdkProxy.this, callback));
            }
        });

        splashScreen.show(this.activity);
    }

    @Override
    public void sdkLogin(final NorsaDexLoginCallback<NorsaDexUserInfo> callbackRef) {
        if (callbackRef == null) {
            throw new SdkException("登录回调未设置!");
        }

        // Relies on the flag set by InitResultCallback. Calling earlier fails with code -1 and
        // never reaches the platform SDK.
        if (!initialized) {
            callbackRef.onLoginFail(-1, "SDK未初始化!");
            return;
        }

        // The wrapper intercepts platform events. A platform login success goes on to server login
        // instead of straight to the game, while failures and logout events are forwarded to the
        // game's callback.
        ModuleManager.getInstance().getPlatformSdk().sdkLogin(new NorsaDexLoginCallback() {
            @Override
            public void onLoginSuccess(Object res) {
                // The platform SDK must pass a NorsaDexPlatUserInfo; any other type throws
                // ClassCastException here.
                NorsaDexPlatUserInfo platUserInfo = (NorsaDexPlatUserInfo) res;

                requestServerLogin(callbackRef, platUserInfo);
            }

            @Override
            public void onLoginFail(int code, String msg) {
                callbackRef.onLoginFail(code, msg);

                LogUtils.e("渠道登录失败, code: " + code + ", msg: " + msg);
            }

            @Override
            public void onLogoutSuccess() {
                // User info is cleared in SdkManager before the game's onLogoutSuccess runs.
                SdkManager.getInstance().clearUserInfo();
                callbackRef.onLogoutSuccess();

                LogUtils.i("渠道注销成功");
            }

            @Override
            public void onLogoutFail(int code, String msg) {
                callbackRef.onLogoutFail(code, msg);

                LogUtils.e("渠道注销失败, code: " + code + ", msg: " + msg);
            }
        });
    }

    /**
     * Sends the platform user id, token and extra string to the SDK server as sdk_mem_id,
     * sdk_token and sdk_ext. The reply is handled by LoginResultCallback, which makes the final
     * call to the game's callback.
     */
    private void requestServerLogin(final NorsaDexLoginCallback callbackRef, NorsaDexPlatUserInfo platUserInfo) {
        NorsaDexReqLogin norsaDexReqLogin = new NorsaDexReqLogin();
        norsaDexReqLogin.sdk_mem_id = platUserInfo.userId;
        norsaDexReqLogin.sdk_token = platUserInfo.token;
        norsaDexReqLogin.sdk_ext = platUserInfo.extString;

        HttpResultCallback<NorsaDexRespType<NorsaDexRepsLogin>> resultCallback = new LoginResultCallback(this, this.activity, callbackRef, platUserInfo);
        NorsaDex.http().post(norsaDexReqLogin, resultCallback);
    }

    @Override
    public void sdkLogout() {
        // Without a login the call only logs and returns, and nothing is reported to the game.
        if (!SdkManager.getInstance().isLogin()) {
            LogUtils.e("SDK未登录,注销失败!");
            return;
        }

        /**
         * 渠道注销
         */
        ModuleManager.getInstance().getPlatformSdk().sdkLogout();
    }

    @Override
    public void sdkExitGame(NorsaDexExitCallback exitCallback) {
        // Exit has no login or init check. After the null check, the game's callback goes straight
        // to the platform SDK.
        if (exitCallback == null) {
            throw new SdkException("退出回调未设置!");
        }

        /**
         * 渠道退出游戏
         */
        ModuleManager.getInstance().getPlatformSdk().sdkExitGame(exitCallback);
    }

    @Override
    public void sdkShowGameCenter() {
        if (!SdkManager.getInstance().isLogin()) {
            LogUtils.e("SDK未登录,打开游戏中心失败!");
            return;
        }

        /**
         * 渠道显示游戏中心
         */
        ModuleManager.getInstance().getPlatformSdk().sdkShowGameCenter();
    }

    @Override
    public void sdkPay(final NorsaDexPayInfo payInfo, final NorsaDexCallback<Void> callbackRef) {
        // Checks run in order: callback, login, pay info, then role info. Every failure after the
        // first is reported through the callback with code -1.
        if (callbackRef == null) {
            throw new SdkException("支付回调未设置!");
        }

        if (!SdkManager.getInstance().isLogin()) {
            LogUtils.e("SDK未登录,支付失败!");
            callbackRef.onFail(-1, "SDK未登录,支付失败!");
            return;
        }

        if (payInfo == null) {
            LogUtils.e("支付信息未设置,支付失败!");
            callbackRef.onFail(-1, "支付信息未设置,支付失败!");
            return;
        }

        if (payInfo.getRoleInfo() == null) {
            LogUtils.e("支付角色信息未设置,,支付失败!");
            callbackRef.onFail(-1, "支付角色信息未设置,支付失败!");
            return;
        }

        // Both the order and the role report are built from payInfo and posted together to the
        // order URL, under the body keys order and role.
        NorsaDexReqOrder norsaDexReqOrder = NorsaDexReqOrder.payInfo2ReqOrder(payInfo);

        NorsaDexReqRoleReport norsaDexReqRoleReport = NorsaDexReqRoleReport.roleInfo2RoleReport(payInfo.getRoleInfo());

        /**
         * 调用业务服务器接口,创建订单
         */
        RequestParams params = new RequestParams(NorsaDexReqOrder.getUrl(), new NorsaDexParamsBuilder(), null, null);
        params.addBodyParameter("order", norsaDexReqOrder);
        params.addBodyParameter("role", norsaDexReqRoleReport);

        // On a server error the game gets the server's own code and message. On success the
        // returned order data moves on to onCreateSdkOrder.
        HttpResultCallback<NorsaDexRespType<NorsaDexRepsOrder>> payResultCallback = new HttpResultCallback<NorsaDexRespType<NorsaDexRepsOrder>>() {
            @Override
            public void onError(int errCode, String msg) {
                LogUtils.e("SDK创建订单失败, code: " + errCode + ", msg: " + msg);
                callbackRef.onFail(errCode, msg);
            }

            @Override
            public void onResult(NorsaDexRespType<NorsaDexRepsOrder> result) {
                LogUtils.i("SDK创建订单成功, order: " + result.getData());

                onCreateSdkOrder(payInfo, result.getData(), callbackRef);
            }
        };

        NorsaDex.http().post(params, payResultCallback);
    }

    /**
     * Turns the server's order into a platform order carrying only order_id and pay_token, then
     * starts platform pay. The outcome returns to the game through PayCallback. Order data that is
     * null fails with code -1, and the platform is not called.
     */
    private void onCreateSdkOrder(NorsaDexPayInfo payInfo, NorsaDexRepsOrder order, NorsaDexCallback<Void> callbackRef) {
        if (order == null) {
            LogUtils.e("聚合订单信息为空!");
            callbackRef.onFail(-1, "聚合订单信息为空!");
        } else {
            NorsaDexPlatOrderInfo platOrderInfo = new NorsaDexPlatOrderInfo();
            platOrderInfo.orderId = order.order_id;
            platOrderInfo.payToken = order.pay_token;

            /**
             * 调用渠道支付接口
             */
            ModuleManager.getInstance().getPlatformSdk().sdkPay(payInfo, platOrderInfo, new PayCallback(this, callbackRef));
        }
    }

    @Override
    public void sdkReportRoleInfo(NorsaDexRoleInfo roleInfo) {
        // Role reports go to both the platform SDK and the SDK server. Without a login or role
        // info, nothing is sent and only a log line is written.
        if (!SdkManager.getInstance().isLogin()) {
            LogUtils.e("SDK未登录,上报角色信息失败!");
            return;
        }

        if (roleInfo == null) {
            LogUtils.e("角色信息未设置,上报角色信息失败!");
            return;
        }

        /**
         * 渠道上报角色信息
         */
        ModuleManager.getInstance().getPlatformSdk().sdkReportRoleInfo(roleInfo);

        // The server report is posted after the platform call. Its result is only logged, and no
        // callback tells the game.
        NorsaDexReqRoleReport norsaDexReqRoleReport = NorsaDexReqRoleReport.roleInfo2RoleReport(roleInfo);

        RequestParams params = new RequestParams(NorsaDexReqRoleReport.getUrl(), new NorsaDexParamsBuilder(), null, null);
        params.addBodyParameter("role", norsaDexReqRoleReport);

        HttpResultCallback<NorsaDexRespType<Void>> reportResultCallback = new HttpResultCallback<NorsaDexRespType<Void>>() {
            @Override
            public void onError(int errCode, String msg) {
                LogUtils.e("SDK上报角色信息失败, code: " + errCode + ", msg: " + msg);
            }

            @Override
            public void onResult(NorsaDexRespType<Void> result) {
                LogUtils.i("SDK上报角色信息成功");
            }
        };

        NorsaDex.http().post(params, reportResultCallback);
    }

    @Override
    public String sdkVersion() {
        // Returns a fixed string that is not read from the platform SDK or the server.
        return "1.0.0";
    }
}
