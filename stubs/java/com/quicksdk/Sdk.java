/*
 * Stand-in for the QuickSDK channel SDK (com.quicksdk, proprietary, not on Maven Central): init, the
 * activity lifecycle and the exit dialog. init succeeds; every
 * lifecycle call is recorded in calls(); exit shows nothing and waits until confirmExit() or
 * cancelExit() answers it (the console's exit-confirm / exit-cancel lines, or a test).
 */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Sdk {
    private static final Sdk instance = new Sdk();

    private final List<String> calls = new ArrayList<>();
    private String productCode;
    private boolean exitPending;

    public static Sdk getInstance() {
        return instance;
    }

    /** The names of the calls made so far (init, onCreate, onResume, exit, ...). */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    String productCode() {
        return productCode;
    }

    private synchronized void record(String call) {
        calls.add(call);
    }

    public void init(Activity activity, String productCode, String productKey) {
        record("init");
        this.productCode = productCode;
        QuickSDK.getInstance().initNotifier.onSuccess();
    }

    public void onCreate(Activity activity) {
        record("onCreate");
    }

    public void onStart(Activity activity) {
        record("onStart");
    }

    public void onRestart(Activity activity) {
        record("onRestart");
    }

    public void onResume(Activity activity) {
        record("onResume");
    }

    public void onPause(Activity activity) {
        record("onPause");
    }

    public void onStop(Activity activity) {
        record("onStop");
    }

    public void onDestroy(Activity activity) {
        record("onDestroy");
    }

    public void onNewIntent(Intent intent) {
        record("onNewIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        record("onActivityResult");
    }

    /** Opens the exit dialog: nothing happens until confirmExit() or cancelExit(). */
    public synchronized void exit(Activity activity) {
        record("exit");
        exitPending = true;
    }

    /** The player confirms the exit dialog; false if none is open. */
    public boolean confirmExit() {
        if (!closeExit()) {
            return false;
        }
        QuickSDK.getInstance().exitNotifier.onSuccess();
        return true;
    }

    /** The player cancels the exit dialog; false if none is open. */
    public boolean cancelExit() {
        if (!closeExit()) {
            return false;
        }
        QuickSDK.getInstance().exitNotifier.onFailed("exit cancelled", "");
        return true;
    }

    private synchronized boolean closeExit() {
        boolean open = exitPending;
        exitPending = false;
        return open;
    }
}
