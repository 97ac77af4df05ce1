/*
 * Receiver that turns two system broadcasts, headset plug and Bluetooth headset connection state,
 * into calls on a single StatusCallback. register and unRegister track the context in use, so each
 * registration is paired with exactly one unregistration, and the callback can be swapped at any
 * time.
 */
package com.lib.commonlib.broadcast;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lib.commonlib.utils.MLog;

/**
 * 有线耳机插拔与蓝牙耳机连接变化广播，回调在主线程
 */
public class AudioStatusReceiver extends BroadcastReceiver {

    public interface StatusCallback {

        void onHeadsetStatus(boolean plugged);

        void onBluetoothStatus(boolean connected);
    }

    private StatusCallback statusCallback;

    /**
     * Non-null exactly while registered. It is also the context that unregistration must use.
     */
    private Context context;

    public void setStatusCallback(StatusCallback callback) {
        this.statusCallback = callback;
    }

    /**
     * 已注册时不重复注册
     */
    public synchronized void register(Context context) {
        if (this.context != null) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(this, filter);
        this.context = context;
    }

    public synchronized void unRegister() {
        if (context != null) {
            context.unregisterReceiver(this);
            context = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The callback is read once into a local, so a concurrent setStatusCallback(null) cannot
        // null it between the null check and the call.
        StatusCallback callback = statusCallback;
        // The sticky broadcast replayed at registration is skipped, so only changes that happen
        // after register reach the callback.
        if (isInitialStickyBroadcast() || callback == null) {
            return;
        }
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // The state extra is 1 when plugged. A missing extra defaults to 0 and is reported as
            // unplugged.
            boolean plugged = intent.getIntExtra("state", 0) == 1;
            MLog.i("headset plugged : " + plugged);
            callback.onHeadsetStatus(plugged);
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            // The default of -1 matches no state, so a missing extra reports disconnected.
            // Intermediate states such as connecting also report false.
            boolean connected = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) == BluetoothProfile.STATE_CONNECTED;
            MLog.i("bluetooth headset connected : " + connected);
            callback.onBluetoothStatus(connected);
        }
    }
}
