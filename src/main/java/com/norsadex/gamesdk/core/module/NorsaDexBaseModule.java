/*
 * Gives no-op defaults for the platform, activity-lifecycle and application-lifecycle interfaces,
 * so a concrete module overrides only the hooks it needs. Each void method here has an empty body
 * and never invokes any callback it receives. The three boolean hooks return false, and sdkVersion
 * returns an empty string. The class is abstract but declares no abstract methods of its own, so a
 * subclass compiles even if it overrides nothing.
 */
package com.norsadex.gamesdk.core.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.norsadex.gamesdk.core.open.entity.NorsaDexPayInfo;
import com.norsadex.gamesdk.core.open.entity.NorsaDexRoleInfo;
import com.norsadex.gamesdk.core.open.listener.NorsaDexCallback;
import com.norsadex.gamesdk.core.open.listener.NorsaDexExitCallback;
import com.norsadex.gamesdk.core.open.listener.NorsaDexLoginCallback;
import com.norsadex.gamesdk.core.platform.entity.NorsaDexPlatOrderInfo;
import com.norsadex.gamesdk.core.platform.entity.NorsaDexPlatUserInfo;
import com.norsadex.gamesdk.core.standard.INorsaDexActivityLifecycle;
import com.norsadex.gamesdk.core.standard.INorsaDexApplicationLifecycle;
import com.norsadex.gamesdk.core.standard.INorsaDexPlatform;
import com.norsadex.gamesdk.framework.annotation.NotProguard;

import java.util.Map;

@NotProguard
public abstract class NorsaDexBaseModule implements INorsaDexPlatform, INorsaDexActivityLifecycle, INorsaDexApplicationLifecycle {
    /**
     * The default never calls the callback, so a module that does not override this never reports
     * an init result.
     */
    @Override
    public void sdkInit(Activity activity, NorsaDexCallback<String> callback) {

    }

    /**
     * This hook and the next two return false by default; a module overrides them to report true.
     */
    @Override
    public boolean sdkShowAgreement() {
        return false;
    }

    @Override
    public boolean sdkRequestPermission() {
        return false;
    }

    @Override
    public boolean sdkShowAgeTip() {
        return false;
    }



    @Override
    public void sdkReportRoleInfo(NorsaDexRoleInfo roleInfo) {

    }

    /**
     * payInfo and orderInfo are ignored, and the callback is never invoked, so an unoverridden
     * module never completes or fails a payment.
     */
    @Override
    public void sdkPay(NorsaDexPayInfo payInfo, NorsaDexPlatOrderInfo orderInfo, NorsaDexCallback<String> callback) {

    }

    /**
     * The exit callback is never invoked unless a module overrides this.
     */
    @Override
    public void sdkExitGame(NorsaDexExitCallback callback) {

    }

    /**
     * This does nothing by default, so a module without its own game center shows nothing.
     */
    @Override
    public void sdkShowGameCenter() {

    }

    /**
     * The default returns an empty string rather than null.
     */
    @Override
    public String sdkVersion() {
        return "";
    }

    @Override
    public void sdkShowFloat() {

    }

    @Override
    public void sdkHideFloat() {

    }

    /**
     * tag and map are ignored, and the callback is never invoked by default.
     */
    @Override
    public void sdkCallFunction(int tag, Map<String, Object> map, NorsaDexCallback<String> callback) {

    }

    @Override
    public void onAppAttachBaseContext(Application application) {
    }

    @Override
    public void onAppCreate(Context context) {
    }

    @Override
    public void onAppTerminate() {
    }

    @Override
    public void onAppLowMemory() {
    }

    @Override
    public void onAppTrimMemory(int level) {
    }

    @Override
    public void onAppConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * The return type is void, so no override can report the touch event as consumed.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent motionEvent) {
    }

    /**
     * This does nothing by default, so a module without its own logout gets no logout behavior.
     */
    @Override
    public void sdkLogout() {
    }

    /**
     * The default never invokes the callback, so a module must override this to deliver a
     * NorsaDexPlatUserInfo.
     */
    @Override
    public void sdkLogin(NorsaDexLoginCallback<NorsaDexPlatUserInfo> callback) {

    }
}
