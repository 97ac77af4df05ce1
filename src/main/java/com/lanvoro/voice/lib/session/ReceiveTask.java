/*
 * Runs on the service's background handler for each signal received over TCP. It first applies the
 * signal's side effects to the owning VoiceServiceImpl, such as cancelling a queued retry,
 * recording the login result, starting push or pull, or dropping a user. It then passes the signal
 * to dispatchSignal so it is converted and delivered to listeners. Logout responses and mic-down
 * responses return early and are never dispatched.
 */
package com.lanvoro.voice.lib.session;

import com.lib.commonlib.utils.MLog;
import com.renvatec.tlv.signal.TlvSignal;
import com.lanvoro.voice.lib.tlv.protocol.LoginRoomResp;
import com.lanvoro.voice.lib.tlv.protocol.OnMicResp;
import com.lanvoro.voice.lib.tlv.protocol.notify.LoginRoomNotify;
import com.lanvoro.voice.lib.tlv.protocol.notify.LogoutRoomNotify;

class ReceiveTask implements Runnable {
    final TlvSignal signal;
    final VoiceServiceImpl.TcpConnectCallback callback;

    ReceiveTask(VoiceServiceImpl.TcpConnectCallback callback, TlvSignal signal) {
        this.callback = callback;
        this.signal = signal;
    }

    @Override
    public void run() {
        try {
            if (signal != null) {
                // msg codes: 2 login room resp, 4 logout resp, 7 login room notify,
                // 9 logout room notify, 22 mic resp
                switch (signal.getHeader().getMsgCode()) {
                    case 2:
                        LoginRoomResp loginRoomResp = (LoginRoomResp) signal;
                        // Request id 1 is the login that handleMessage queued; cancelling it stops
                        // its timeout before handleLoginRoomResp records the result.
                        this.callback.service.messageQueue.cancelMessage(1);
                        callback.service.handleLoginRoomResp(loginRoomResp);
                        break;
                    case 4:
                        MLog.i("logout success");
                        return;
                    case 22:
                        OnMicResp onMicResp = (OnMicResp) signal;
                        this.callback.service.messageQueue.cancelMessage(5);
                        // Mic type 1 means mic up. micUp must be set before startPush, because
                        // startPush does nothing while micUp is false.
                        if (onMicResp.getMicType() == 1) {
                            this.callback.service.micUp = true;
                            this.callback.service.startPush();
                        }
                        else {
                            MLog.i("receive server OnMicResp  mic down");
                            // Returning here skips dispatchSignal, so listeners never see a
                            // mic-down reply.
                            return;
                        }
                        break;
                    case 7:
                        LoginRoomNotify loginRoomNotify = (LoginRoomNotify) signal;
                        callback.service.startPull(loginRoomNotify.getUserId());
                        break;
                    case 9:
                        LogoutRoomNotify logoutRoomNotify = (LogoutRoomNotify) signal;
                        callback.service.stopPull(logoutRoomNotify.getUserId());
                        callback.service.micManager.removeMicInfo(logoutRoomNotify.getUserId());
                        break;
                }
                this.callback.service.dispatchSignal(this.signal);
            }
        }
        catch (Exception e) {
            // A cast that does not match the message code throws ClassCastException. It is logged
            // and swallowed here, so one bad signal does not stop the handler thread.
            MLog.e("voice service error", e);
        }
    }
}
