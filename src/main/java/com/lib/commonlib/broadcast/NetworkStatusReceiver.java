/*
 * Receiver that reports connectivity as a single int: the active network's ConnectivityManager
 * type, or NETWORK_NONE. Each broadcast is compared with lastStatus, and only a change is
 * reported. Changes update lastStatus even while the receiver is disabled, so re-enabling it does
 * not replay changes that were missed.
 */
package com.lib.commonlib.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lib.commonlib.utils.MLog;

/**
 * 网络变化广播。只在网络状态真正变化时回调（忽略注册时的粘性广播和重复的状态），回调在主线程
 */
public class NetworkStatusReceiver extends BroadcastReceiver {

    /** 无可用网络 */
    public static final int NETWORK_NONE = -1;

    public interface NetStatusCallback {
        /**
         * @param status NETWORK_NONE，或 ConnectivityManager 的网络类型
         */
        void onStatus(int status);
    }

    private NetStatusCallback netStatusCallback;

    /**
     * Starts false, so setEnable(true) is needed before any callback fires. While false, status
     * changes are still tracked but not reported.
     */
    private volatile boolean enable;

    private int lastStatus;

    public void setNetStatusCallback(NetStatusCallback callback) {
        this.netStatusCallback = callback;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void register(Context context) {
        // The snapshot is taken before registering, so a later broadcast carrying the same status
        // counts as no change.
        lastStatus = getStatus(context);
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            MLog.e("network receiver not registered: " + e.getMessage());
        }
    }

    /**
     * Drops only the callback. The receiver stays registered until unregister is called.
     */
    public void destroy() {
        netStatusCallback = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast() || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        int status = getStatus(context);
        // Example: registered while on wifi, a wifi broadcast is dropped. Losing the connection
        // then reports NETWORK_NONE, and reconnecting reports the wifi type again.
        if (status == lastStatus) {
            return;
        }
        lastStatus = status;
        MLog.i("network status : " + status);
        NetStatusCallback callback = netStatusCallback;
        if (enable && callback != null) {
            callback.onStatus(status);
        }
    }

    private static int getStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as NETWORK_NONE, as does a missing
        // ConnectivityManager.
        return info != null && info.isConnected() ? info.getType() : NETWORK_NONE;
    }
}
