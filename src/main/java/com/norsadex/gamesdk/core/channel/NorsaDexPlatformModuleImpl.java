/*
 * Connects the NorsaDex base module to QuickSDK. Activity lifecycle calls are passed on to the
 * QuickSDK Sdk singleton, using the activity saved in onCreate. sdkInit registers the init, login,
 * logout and switch-account notifiers, reads the channel credentials from an asset JSON, and
 * starts Sdk. Login, logout and switch-account results come back through those notifiers to the
 * callback that sdkLogin saved. sdkPay and sdkReportRoleInfo turn NorsaDex pay and role objects
 * into QuickSDK GameRoleInfo and OrderInfo. The calls only work if onCreate runs first, then
 * sdkInit, then sdkLogin, and only then the other sdk methods.
 */
package com.norsadex.gamesdk.core.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.norsadex.gamesdk.core.module.NorsaDexBaseModule;
import com.norsadex.gamesdk.core.open.entity.NorsaDexPayInfo;
import com.norsadex.gamesdk.core.open.entity.NorsaDexRoleInfo;
import com.norsadex.gamesdk.core.open.listener.NorsaDexCallback;
import com.norsadex.gamesdk.core.open.listener.NorsaDexExitCallback;
import com.norsadex.gamesdk.core.open.listener.NorsaDexLoginCallback;
import com.norsadex.gamesdk.core.platform.entity.NorsaDexPlatOrderInfo;
import com.norsadex.gamesdk.core.platform.entity.NorsaDexPlatUserInfo;
import com.norsadex.gamesdk.framework.NorsaDex;
import com.norsadex.gamesdk.framework.common.util.AssetsUtils;
import com.norsadex.gamesdk.framework.common.util.LogUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class NorsaDexPlatformModuleImpl extends NorsaDexBaseModule{
    private static final String TAG = "norsadex";
    /**
     * Only onCreate sets this field. Every Sdk, User and Payment call below passes it, so onCreate
     * must run before any of those calls.
     */
    private Activity mActivity;
    /**
     * Each sdkLogin call replaces this callback. The login, logout and switch-account notifiers
     * all deliver to whatever callback is stored at the moment the event arrives.
     */
    private NorsaDexLoginCallback<NorsaDexPlatUserInfo> norsaDexLoginCallback;
    /**
     * Holds the productCode read in sdkInit. It is stored even when the config check then fails,
     * and the switch-account success path passes it on as extString.
     */
    private String appCode;
    /**
     * These listeners read norsaDexLoginCallback when an event fires, so sdkLogin must have stored
     * it first. Failures report code -200 with only the first string argument.
     */
    private void initNotifier(){

        // On success, the UID, user name and token are copied into a NorsaDexPlatUserInfo. Unlike
        // the switch-account path, extString is left unset here.
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                NorsaDexPlatUserInfo norsaDexPlatUserInfo = new NorsaDexPlatUserInfo();
                norsaDexPlatUserInfo.userId = userInfo.getUID();
                norsaDexPlatUserInfo.userName = userInfo.getUserName();
                norsaDexPlatUserInfo.token = userInfo.getToken();
                norsaDexLoginCallback.onLoginSuccess(norsaDexPlatUserInfo);
            }

            @Override
            public void onFailed(String message, String trace) {
                norsaDexLoginCallback.onLoginFail(-200,message);
            }

            @Override
            public void onCancel() {
                norsaDexLoginCallback.onLoginFail(-200,"用户取消登录");
            }
        });
        // Logout has no listener of its own. Its outcome arrives at the login callback's
        // onLogoutSuccess or onLogoutFail, and there is no cancel case.
        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                norsaDexLoginCallback.onLogoutSuccess();
            }

            @Override
            public void onFailed(String message, String trace) {
                norsaDexLoginCallback.onLogoutFail(-200,message);
            }

        });

        // A switch-account success reaches the caller through onLoginSuccess, like a new login,
        // with appCode attached. Both failure and cancel become onLoginFail.
        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                NorsaDexPlatUserInfo norsaDexPlatUserInfo = new NorsaDexPlatUserInfo();
                norsaDexPlatUserInfo.userId = userInfo.getUID();
                norsaDexPlatUserInfo.userName = userInfo.getUserName();
                norsaDexPlatUserInfo.token = userInfo.getToken();
                norsaDexPlatUserInfo.extString=appCode;
                norsaDexLoginCallback.onLoginSuccess(norsaDexPlatUserInfo);
            }

            @Override
            public void onFailed(String message, String trace) {
                norsaDexLoginCallback.onLoginFail(-200,message);
            }

            @Override
            public void onCancel() {
                norsaDexLoginCallback.onLoginFail(-200,"用户取消切换账号");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QuickSDK receives the saved activity, not an activity taken from the arguments, so a
        // result that arrives before onCreate would pass null.
        Sdk.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        mActivity = activity;
        // mActivity is saved before Sdk.onCreate runs, so this call and every later forwarded
        // lifecycle call get the same activity.
        Sdk.getInstance().onCreate(mActivity);
    }

    @Override
    public void onDestroy() {
        // Sdk is torn down before the base module, which is the reverse of the order used in
        // onCreate.
        Sdk.getInstance().onDestroy(mActivity);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the intent is passed on here; unlike the other lifecycle calls, no activity is
        // given.
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        Sdk.getInstance().onPause(mActivity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results stop at the base class, and nothing is forwarded to Sdk. The same
        // holds for configuration changes above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Sdk.getInstance().onRestart(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        Sdk.getInstance().onResume(mActivity);
    }

    @Override
    public void onStart() {
        super.onStart();
        Sdk.getInstance().onStart(mActivity);
    }

    @Override
    public void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(mActivity);
    }

    @Override
    public void sdkExitGame(NorsaDexExitCallback norsaDexExitCallback) {
        super.sdkExitGame(norsaDexExitCallback);
        // The exit notifier is registered again on every call so that it holds this call's
        // callback. When Sdk.exit succeeds the game gets onExitConfirm; a failure becomes
        // onExitCancel.
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                norsaDexExitCallback.onExitConfirm();
            }

            @Override
            public void onFailed(String message, String trace) {
                norsaDexExitCallback.onExitCancel();
            }

        });
        Sdk.getInstance().exit(mActivity);
    }

    @Override
    public void sdkInit(Activity activity, NorsaDexCallback<String> norsaDexCallback) {
        super.sdkInit(activity, norsaDexCallback);
        // The init notifier is set before Sdk.init starts, so the result is not missed. On success
        // the callback gets an empty string.
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                norsaDexCallback.onSuccess("");
            }

            @Override
            public void onFailed(String message, String trace) {
                norsaDexCallback.onFail(-200,message);
            }
        });
        // The login, logout and switch-account notifiers are registered here, before Sdk init, so
        // they already exist when sdkLogin is called.
        initNotifier();
        // Reads the productCode and productKey fields from tb_channel_config.json in the app
        // assets. If a key is missing, optString returns the "" default.
        String content = AssetsUtils.getAssetsFileData("tb_channel_config.json", NorsaDex.app());
        try {
            JSONObject jsonObject = new JSONObject(content);
            appCode = jsonObject.optString("productCode","");
            String appKey = jsonObject.optString("productKey","");
            LogUtils.i("quick sdk appCode="+appCode);
            // If either value is empty, onFail is called with -200 and a message saying the
            // channel config could not be read. Sdk.init is then skipped.
            if(TextUtils.isEmpty(appCode)||TextUtils.isEmpty(appKey)){
                norsaDexCallback.onFail(-200,"渠道配置读取错误");
                return;
            }
            // Passes mActivity, which onCreate set, rather than the activity argument. This is why
            // onCreate must have run before sdkInit.
            Sdk.getInstance().init(mActivity,appCode,appKey);
        } catch (JSONException e) {
            // Malformed JSON is rethrown unchecked, and norsaDexCallback is not invoked.
            throw new RuntimeException(e);
        }

    }

    @Override
    public void sdkLogin(NorsaDexLoginCallback<NorsaDexPlatUserInfo> norsaDexLoginCallback) {
        super.sdkLogin(norsaDexLoginCallback);
        // The callback is stored before login starts, and the result arrives later through the
        // LoginNotifier registered in sdkInit.
        this.norsaDexLoginCallback = norsaDexLoginCallback;
        User.getInstance().login(mActivity);
    }

    @Override
    public void sdkLogout() {
        super.sdkLogout();
        // Nothing is returned here. The outcome reaches norsaDexLoginCallback through the
        // LogoutNotifier.
        User.getInstance().logout(mActivity);
    }

    @Override
    public void sdkPay(NorsaDexPayInfo norsaDexPayInfo, NorsaDexPlatOrderInfo norsaDexPlatOrderInfo, NorsaDexCallback<String> norsaDexCallback) {
        super.sdkPay(norsaDexPayInfo, norsaDexPlatOrderInfo, norsaDexCallback);
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {

            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {

            }

            @Override
            public void onCancel(String cpOrderID) {

            }

        });
        // The role is copied from the pay info's role object. Create time and balance are fixed at
        // "0", and the party name is left empty.
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(norsaDexPayInfo.getRoleInfo().getServerId());
        gameRoleInfo.setServerName(norsaDexPayInfo.getRoleInfo().getServerName());
        gameRoleInfo.setGameRoleName(norsaDexPayInfo.getRoleInfo().getRoleName());
        gameRoleInfo.setGameRoleID(norsaDexPayInfo.getRoleInfo().getRoleId());
        gameRoleInfo.setRoleCreateTime("0");
        gameRoleInfo.setGameUserLevel(norsaDexPayInfo.getRoleInfo().getRoleLevel());
        gameRoleInfo.setVipLevel(norsaDexPayInfo.getRoleInfo().getRoleVip());
        gameRoleInfo.setGameBalance("0");
        gameRoleInfo.setPartyName("");

        /**
         * orderInfo 订单信息
         */
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderID(norsaDexPlatOrderInfo.orderId);
        orderInfo.setGoodsName(norsaDexPayInfo.getProductName());
        // The count is fixed at 1, so the amount equals the unit price, and both are parsed from
        // getProductPrice. For example, "6.00" gives 6.0 for each. A non-numeric price throws
        // NumberFormatException and a null price throws NullPointerException, both before
        // Payment.pay is reached.
        orderInfo.setCount(1);
        orderInfo.setAmount(Double.parseDouble(norsaDexPayInfo.getProductPrice()));
        orderInfo.setGoodsID(norsaDexPayInfo.getProductId());
        orderInfo.setGoodsDesc(norsaDexPayInfo.getProductDesc());
        orderInfo.setPrice(Double.parseDouble(norsaDexPayInfo.getProductPrice()));
        orderInfo.setExtrasParams("");
        /**
         * 调用Payment.pay支付
         */
        Payment.getInstance().pay(mActivity, orderInfo, gameRoleInfo);
    }

    @Override
    public void sdkReportRoleInfo(NorsaDexRoleInfo norsaDexRoleInfo) {
        super.sdkReportRoleInfo(norsaDexRoleInfo);
        // The role fields are copied over. The combat number becomes the role power, and the
        // party, profession, gender and friend-list fields are left as empty strings.
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        /**
         * gameRoleInfo 参数对象
         */
        gameRoleInfo.setServerID(norsaDexRoleInfo.getServerId());
        gameRoleInfo.setServerName(norsaDexRoleInfo.getServerName());
        gameRoleInfo.setGameRoleName(norsaDexRoleInfo.getRoleName());
        gameRoleInfo.setGameRoleID(norsaDexRoleInfo.getRoleId());
        gameRoleInfo.setGameBalance("0");
        gameRoleInfo.setVipLevel(norsaDexRoleInfo.getRoleVip());
        gameRoleInfo.setGameUserLevel(norsaDexRoleInfo.getRoleLevel());
        gameRoleInfo.setPartyName("");
        gameRoleInfo.setRoleCreateTime("");
        gameRoleInfo.setPartyId("");
        gameRoleInfo.setGameRoleGender("");
        gameRoleInfo.setGameRolePower(norsaDexRoleInfo.getCombatNum());
        gameRoleInfo.setPartyRoleId("");
        gameRoleInfo.setPartyRoleName("");
        gameRoleInfo.setProfessionId("");
        gameRoleInfo.setProfession("");
        gameRoleInfo.setFriendlist("");

        /**
         * 上传角色数据
         */
        if(Objects.equals(norsaDexRoleInfo.getEvent(), "2")){
            // Event "2" sends the role with true and event "3" with false. Any other value,
            // including null (which Objects.equals compares without throwing), sends nothing.
            User.getInstance().setGameRoleInfo(mActivity, gameRoleInfo, true);
        }else if(Objects.equals(norsaDexRoleInfo.getEvent(), "3")){
            User.getInstance().setGameRoleInfo(mActivity, gameRoleInfo, false);
        }
    }

    /**
     * This flag and the next two are constants, and none of them asks QuickSDK: permission
     * requests return true, while the age tip and the agreement return false.
     */
    @Override
    public boolean sdkRequestPermission() {
        return true;
    }

    @Override
    public boolean sdkShowAgeTip() {

        return false;
    }

    @Override
    public boolean sdkShowAgreement() {
        return false;
    }

    @Override
    public String sdkVersion() {
        // The version is a fixed string in the code. It is not read from Sdk.
        return "2.7.4";
    }

}
