/*
 * Implements the voice session on top of a TCP control channel and a UDP audio channel. init
 * creates a background Handler and posts initComponents, which builds the network services, the
 * timed request queue, the signal converter, the codec and VoiceEngine. App messages go through
 * sendMessage into handleMessage on that thread, and TCP replies come back through
 * TcpConnectCallback and ReceiveTask. A successful login opens UDP: recorded frames leave through
 * audioDataCallback, and received frames are fed to the engine in UdpConnectCallback. The shared
 * flags loggedIn and micUp, together with cacheLogin, let login and mic state be restored after
 * each reconnect.
 */
package com.lanvoro.voice.lib.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lib.commonlib.CommonLib;
import com.lib.commonlib.broadcast.NetworkStatusReceiver;
import com.lib.commonlib.dispatch.MessageDispatch;
import com.lib.commonlib.log.LogStorage;
import com.lib.commonlib.net.client.DefaultTcpClient;
import com.lib.commonlib.net.client.DefaultUdpClient;
import com.lib.commonlib.net.intefaces.IConnectCallBack;
import com.lib.commonlib.net.param.ConnectionParam;
import com.lib.commonlib.net.param.ConnectionState;
import com.lib.commonlib.utils.DataJsonTranslation;
import com.lib.commonlib.utils.MLog;
import com.lib.commonlib.utils.PermssionUtils;
import com.lib.commonlib.utils.network.NetworkUtil;
import com.lib.commonlib.utils.network.TelephonyUtil;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.codec.config.CodecParam;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioErrorCallback;
import com.norletix.audio.interfaces.VolumeCallback;
import com.norletix.audio.interfaces.VolumeSizeCallback;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ByteAudioData;
import com.renvatec.tlv.TlvManager;
import com.renvatec.tlv.signal.TlvSignal;
import com.lanvoro.voice.lib.audio.VoiceEngine;
import com.lanvoro.voice.lib.contants.VoiceLoginConstant;
import com.lanvoro.voice.lib.core.AppConfig;
import com.lanvoro.voice.lib.core.DelayedMessageSender;
import com.lanvoro.voice.lib.interfaces.VoiceService;
import com.lanvoro.voice.lib.model.MicInfo;
import com.lanvoro.voice.lib.model.VoiceInfo;
import com.lanvoro.voice.lib.model.VoiceParam;
import com.lanvoro.voice.lib.model.msg.Login;
import com.lanvoro.voice.lib.model.msg.LoginRes;
import com.lanvoro.voice.lib.model.msg.Logout;
import com.lanvoro.voice.lib.model.msg.LogoutRes;
import com.lanvoro.voice.lib.model.msg.MicReq;
import com.lanvoro.voice.lib.model.msg.MicReqRes;
import com.lanvoro.voice.lib.model.msg.base.BaseMessage;
import com.lanvoro.voice.lib.net.TcpNetService;
import com.lanvoro.voice.lib.net.UdpNetService;
import com.lanvoro.voice.lib.api.MessageQueue;
import com.lanvoro.voice.lib.report.ReportHttpUtils;
import com.lanvoro.voice.lib.report.ReportJson;
import com.lanvoro.voice.lib.server.ReleaseServerProvider;
import com.lanvoro.voice.lib.server.ServerConfig;
import com.lanvoro.voice.lib.server.TestServerProvider;
import com.lanvoro.voice.lib.tlv.MessageBuilder;
import com.lanvoro.voice.lib.tlv.protocol.LoginRoomResp;
import com.lanvoro.voice.lib.tlv.protocol.SendMessageReq;
import com.smart.audio.SmartCodecJni;

public class VoiceServiceImpl implements VoiceService {
    private Context context;

    private VoiceParam voiceParam;

    TcpNetService tcpService;

    UdpNetService udpService;

    MessageQueue messageQueue;

    VoiceEngine audioEngine;

    private AudioParam audioParam;

    private NetStatusListener netStatusListener;

    NetworkStatusReceiver networkReceiver;

    SignalConverter signalConverter;

    /**
     * Set after the first login's report is posted and never reset, not even by release, so the
     * report goes out once per service instance.
     */
    private boolean logInitialized = false;

    private Handler backHandler;

    Handler mainHandler;

    /**
     * Set by init and cleared by release. The reconnect paths, UDP reconnection and
     * adjustUserVolume all check it.
     */
    private boolean initialized = false;


    /**
     * Set only when the server confirms mic up in ReceiveTask, and cleared by mic down and by
     * logout. disconnectAll leaves it alone, so handleLoginRoomResp can re-request the mic after a
     * reconnect.
     */
    volatile boolean micUp = false;


    VolumeCallback volumeCallback;

    VolumeSizeCallback volumeSizeCallback;

    /**
     * The last accepted Login. Every TCP CONNECTED event resends it. While it is null, a connect
     * only reports status 3. It is cleared by logout, by an invalid login and by the
     * network-status listener.
     */
    Login cacheLogin;


    LogStorage logStorage;

    /**
     * True after a LoginRoomResp with result 0, false after a failed one and after disconnectAll.
     * It gates mic requests and startPull.
     */
    volatile boolean loggedIn = false;

    /**
     * Latches on a mismatched audio packet so the status 5 warning is sent once per run of
     * mismatches instead of once per packet. A matching packet resets it.
     */
    private volatile boolean formatMismatch = false;

    /**
     * Tracks users on the mic. It is filled from received audio, pruned by logout notifies and mic
     * down, and read to answer message 9.
     */
    MicManager micManager;


    /**
     * When it holds a user id, audioDataCallback sends outgoing frames under that id instead of
     * the AppConfig user id.
     */
    SendMessageReq lastSendReq;

    /**
     * Receives each recorded frame from VoiceEngine and moves building and sending the packet onto
     * backHandler, the thread that owns the network services.
     */
    private AudioDataCallback audioDataCallback = new AudioDataCallback() {
        @Override
        public void onData(int type, Object data, int level) {
            final ByteAudioData audioData = (ByteAudioData) data;
            backHandler.post(new Runnable() {
                @Override
                public void run() {
                    String usr = AppConfig.getInstance().getUserId();
                    if (lastSendReq != null && lastSendReq.getUserId() != null) {
                        usr = lastSendReq.getUserId();
                    }
                    SendMessageReq sendMessageReq = MessageBuilder.builderSendMessageReqMessage(usr,
                            audioParam.sampleSizeInHz, audioParam.audioCodeFormat, audioData);
                    // udpService is read once into a local, so the null check and the send use the
                    // same reference.
                    UdpNetService udpService = VoiceServiceImpl.this.udpService;
                    if (udpService != null) {
                        udpService.sendData(sendMessageReq);
                    }
                }
            });
        }
    };


    /**
     * Held in a field so that scheduleReconnect and cancelDelayConnect post and remove the same
     * Runnable. The 5-second retries in TcpConnectCallback use separate anonymous Runnables, which
     * cancelDelayConnect does not remove.
     */
    private Runnable delayConnectTask = new Runnable() {
        @Override
        public void run() {
            reconnectTcp();
        }
    };


    /**
     * Fires when a queued login or mic-up request gets no reply in time. If TCP is still up
     * nothing is retried. Otherwise connectTcp rebuilds the connection, and the CONNECTED status
     * then resends cacheLogin.
     */
    private MessageQueue.MessageQueueCallback messageQueueCallback = new MessageQueue.MessageQueueCallback() {
        @Override
        public void onTimeout(int requestId, BaseMessage message) {
            if (tcpService.isConnected()) {
                MLog.i("tcp request time out do nothing");
            }else {
                MLog.i("tcp request time out ,reconnect");
                connectTcp();
            }
        }
    };

    /**
     * Moves engine level reports to the main thread. volumeCallback is read there, so a callback
     * that release clears in the meantime is skipped.
     */
    private VolumeCallback localVolumeCallback = new VolumeCallback() {
        @Override
        public void onVolumeLevel(final String userId, final int level) {
            MLog.i("userId : " + userId + "  level : " + level);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (volumeCallback != null) {
                        volumeCallback.onVolumeLevel(userId, level);
                    }
                }
            });
        }
    };


    /**
     * Turns recorder error codes into app-level error dispatches. Code 3001 is only logged, codes
     * 3007 and 3013 get fixed messages, and any other code passes the engine's own message
     * through.
     */
    private AudioErrorCallback audioErrorCallback = new AudioErrorCallback() {
        @Override
        public void onError(int code, String msg) {
            MLog.i("ErrorCode : " + code + " ErrorMsg : " + msg);
            if (code == 3001) {
                MLog.i("aec too many time , reopen ");
            }
            else if (code  == 3007) {
                MessageDispatch.getInstance().dispatchError(code, "apply mic time interval is less than 1s");
            }
            else if (code  == 3013) {
                MessageDispatch.getInstance().dispatchError(code, "audio record volume too low");
            }
            else {
                MessageDispatch.getInstance().dispatchError(code, msg);
            }
        }
    };


    private VolumeSizeCallback volumeSizeListener = new VolumeSizeCallback() {
        @Override
        public void onVolumeLevel(final String userId, final float volumSize) {
            // Same main-thread handoff as localVolumeCallback, using volumeSizeCallback.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (volumeSizeCallback != null) {
                        volumeSizeCallback.onVolumeLevel(userId, volumSize);
                    }
                }
            });
        }
    };

    /**
     * Removes a pending scheduleReconnect retry from backHandler; release calls it.
     */
    final void cancelDelayConnect() {
        MLog.i("cancerDelayConnect");
        backHandler.removeCallbacks(delayConnectTask);
    }


    /**
     * Builds a MicReq from the identity stored in AppConfig and sends it through sendMessage, so
     * it takes the same handleMessage path as an app request, including the loggedIn check and
     * queueing.
     */
    private void requestMic(byte onMic) {
        MicReq micReq = new MicReq();
        micReq.setMicType(onMic);
        micReq.setAppId(AppConfig.getInstance().getAppId());
        micReq.setRoomId(AppConfig.getInstance().getSessionId());
        micReq.setUserId(AppConfig.getInstance().getUserId());

        sendMessage(micReq);
    }

    /**
     * Converts a received TLV signal into a BaseMessage and publishes it under its own message id.
     * Signals the converter maps to null are dropped, as is everything that arrives before
     * initComponents has created the converter.
     */
    void dispatchSignal(TlvSignal signal) {
        if (signalConverter != null) {
            BaseMessage baseMessage = signalConverter.convert(signal);
            if (baseMessage != null) {
                MLog.d("receive message :  " + baseMessage.getClass().getSimpleName() + " : " + DataJsonTranslation.objectToJson(baseMessage));
                MessageDispatch.getInstance().dispatchMessage(baseMessage.getMessageId(), baseMessage);
            }
        }
    }

    /**
     * Runs on backHandler for each outgoing message. message is the app-level object, and signal
     * is its TLV encoding, which is what is written to the socket.
     */
    final void handleMessage(BaseMessage message, TlvSignal signal) {
        // message ids: 1 login, 3 logout, 5 mic request, 9 mic user list request
        switch (message.getMessageId()) {
            case 1:
                MLog.i("login");
                // The login is cached before it is validated, so an invalid one can still be
                // answered with its serial number before the cache is cleared again.
                cacheLogin = (Login) message;
                if (!logInitialized) {
                    VoiceInfo voiceInfo = ReportJson.buildVoiceInfo(context, cacheLogin.getUserId(), cacheLogin.getAppId());
                    String json = ReportJson.toJson(voiceInfo);
                    ReportHttpUtils.postAsync(json);
                    logInitialized = true;
                }
                // Rejected before any network work. Result 10000 goes back under the caller's
                // serial number, and clearing cacheLogin stops a later connect from replaying the
                // bad login.
                if (TextUtils.isEmpty(cacheLogin.getRoomId()) || TextUtils.isEmpty(cacheLogin.getUserId())) {
                    MLog.i("useId and roomId can not be null");
                    LoginRes loginRes = new LoginRes();
                    loginRes.setMessageSerialNum(cacheLogin.getMessageSerialNum());
                    loginRes.setResult(10000);
                    loginRes.setMsg("useId and roomId can not be null");
                    MessageDispatch.getInstance().dispatchMessage(loginRes.getMessageId(), loginRes);
                    cacheLogin = null;
                    return;
                }
                // With TCP down nothing is sent yet. connectTcp reconnects, the CONNECTED callback
                // resends cacheLogin through sendMessage, and that call re-enters this case with
                // TCP up.
                if (tcpService.isConnected()) {
                    tcpService.sendData(signal);
                    // Queued after the send so the queue's timeout can trigger a reconnect if no
                    // LoginRoomResp arrives. ReceiveTask cancels id 1 when one does.
                    messageQueue.sendMessage(message.getMessageId(), message);
                }
                else {
                    MLog.i("login , not connect ,connect first");
                    connectTcp();
                }
                break;
            case 3:
                Logout logout = (Logout) message;
                MLog.i("logout  disconnect net");
                // micUp and cacheLogin are cleared first, so a later CONNECTED or login response
                // cannot restore the session or the mic.
                micUp = false;
                cacheLogin = null;
                // The logout signal is sent only while connected. The local teardown and the
                // success result below run either way, so logout always reports result 0.
                if (tcpService.isConnected()) {
                    tcpService.sendData(signal);
                }
                messageQueue.removeAllMessage();
                stopPull();
                stopPush();
                disconnectAll();
                LogoutRes logoutRes = new LogoutRes();
                logoutRes.setResult(0);
                logoutRes.setMessageSerialNum(logout.getMessageSerialNum());
                logoutRes.setMsg("logout success");
                MessageDispatch.getInstance().dispatchMessage(logoutRes.getMessageId(), logoutRes);
                break;
            case 5:
                MicReq micReq = (MicReq) message;
                // Mic down is handled locally at once, with an immediate success result and
                // nothing queued. Mic up is queued and is answered only when the server's
                // OnMicResp reaches ReceiveTask. Both kinds are sent to the server.
                if (loggedIn) {
                    if (micReq.getMicType() == 0) {
                        MLog.i("mic down");
                        micUp = false;
                        stopPush();
                        micManager.removeMicInfo(micReq.getUserId());
                        MicReqRes micReqRes = new MicReqRes();
                        micReqRes.setMicType((byte) 0);
                        micReqRes.setMessageSerialNum(micReq.getMessageSerialNum());
                        micReqRes.setResult(0);
                        micReqRes.setMsg("mic down success");
                        MessageDispatch.getInstance().dispatchMessage(micReqRes.getMessageId(), micReqRes);
                    }
                    else {
                        messageQueue.sendMessage(message.getMessageId(), message);
                    }
                    tcpService.sendData(signal);
                }
                else {
                    MLog.i("have not login,please login first");
                    MicReqRes micReqRes = new MicReqRes();
                    micReqRes.setMicType(micReq.getMicType());
                    micReqRes.setMessageSerialNum(micReq.getMessageSerialNum());
                    micReqRes.setResult(10004);
                    micReqRes.setMsg("have not login,please login first");
                    MessageDispatch.getInstance().dispatchMessage(micReqRes.getMessageId(), micReqRes);
                }
                break;
            case 9:
                // Answered locally from MicManager, without contacting the server.
                MessageDispatch.getInstance().dispatchMessage(16, this.micManager.getMicUserList());
                break;
            default:
                // Any other message id goes straight to the server, with no login check and no
                // queueing.
                tcpService.sendData(signal);
        }

    }


    /**
     * Called by ReceiveTask for each login room response. On result 0 it starts playback with an
     * empty set of enabled users, tells TCP the login succeeded, and connects UDP to the host,
     * port and session id the server returned. UDP is therefore opened only after a successful
     * login.
     */
    void handleLoginRoomResp(LoginRoomResp res) {
        if (res.getResult() == 0) {
            loggedIn = true;
            MLog.i("login success ,start play");
            audioEngine.startPlay();
            audioEngine.clearEnabledUsers();
            tcpService.onLoginSuccess();
            ConnectionParam connectionParam = ConnectionParam.create().setAddress(res.getUdpHost(), res.getUdpPort()).setType("UDP").setSessionId(res.getSessionId()).build();
            udpService.setConfigParam(connectionParam);
            udpService.connect();
            // Because micUp survives reconnects, a user who was on the mic before a drop is put
            // back with a new mic-up request.
            if (micUp) {
                MLog.i("forward is mic up status, recover mic up");
                requestMic((byte) 1);
            }
        }
        else {
            loggedIn = false;
            MLog.i("login fail : " + res.getMsg());
        }
    }

    /**
     * Adds the sender of an accepted audio packet as an on-mic user (status 1) the first time it
     * appears. Later packets from the same user leave the entry unchanged.
     */
    private void addMicUser(SendMessageReq sendMessageReq) {
        MicInfo micInfo = micManager.getMicInfo(sendMessageReq.getUserId());
        if (micInfo == null) {
            MicInfo newMicInfo = new MicInfo();
            newMicInfo.setMicStatus(1);
            newMicInfo.setRoomId(sendMessageReq.getRoomId());
            newMicInfo.setUserId(sendMessageReq.getUserId());
            micManager.addMicInfo(newMicInfo);
        }
    }

    /**
     * Reacts to every network status report, whatever the status value. If a session is active, it
     * is torn down through the normal logout path on backHandler using the cached login's serial
     * number. The app then gets a LogoutRes and nothing logs in again automatically.
     */
    class NetStatusListener implements NetworkStatusReceiver.NetStatusCallback {

        @Override
        public void onStatus(int status) {
            backHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cacheLogin != null) {
                        Logout logout = new Logout();
                        logout.setMessageSerialNum(cacheLogin.getMessageSerialNum());
                        // The logout signal is built from the cached login, so it carries that
                        // login's identity.
                        handleMessage(logout, MessageBuilder.builderLogout(cacheLogin));
                    }
                    cacheLogin = null;
                }
            });
        }
    }

    /**
     * Reads host and port from ServerConfig on each call. reconnectTcp, by contrast, reuses the
     * parameters already set on tcpService.
     */
    final void connectTcp() {
        ConnectionParam connectionParam = ConnectionParam.create().setAddress(ServerConfig.getInstance().getHost(), ServerConfig.getInstance().getPort()).setType("TCP").build();
        tcpService.setConfigParam(connectionParam);
        tcpService.connect();
    }

    /**
     * Retries reconnectTcp after 10 seconds. While the network stays down, reconnectTcp calls this
     * again, so it polls every 10 seconds until the network returns or release cancels the retry.
     */
    private void scheduleReconnect() {
        MLog.i("delayConnect");
        backHandler.postDelayed(delayConnectTask, 10 * 1000);
    }

    /**
     * Does nothing after release, because initialized is false, which ends both retry loops.
     */
    final void reconnectTcp() {
        if (initialized) {
            if (NetworkUtil.isNetworkConnected(CommonLib.getInstance().getContext())) {
                MLog.i("tcp reconnect");
                tcpService.connect();
            }
            else {
                MLog.i("net is not connected ,not reconnect");
                scheduleReconnect();
            }
        }
        else {
            MLog.i("no init,not reconnect");
        }
    }

    /**
     * Queued requests are dropped first, so their timeouts cannot call connectTcp during teardown.
     * loggedIn is cleared, but micUp and cacheLogin are kept so a reconnect can restore the login
     * and the mic.
     */
    final void disconnectAll() {
        messageQueue.removeAllMessage();
        loggedIn = false;
        if (tcpService.isConnected()) {
            tcpService.disConnect();
        }
        else {
            MLog.i("tcpNetServic is not connected");
        }

        if (udpService.isConnected()) {
            udpService.disConnect();
        }
        else {
            MLog.i("udpNetService is not connected");
        }
    }


    /**
     * Receives TCP events from the client. Incoming signals go to ReceiveTask on backHandler, so
     * they are handled in order with outgoing messages on the same thread.
     */
    class TcpConnectCallback implements IConnectCallBack<TlvSignal> {

        // outer service, used by ReceiveTask
        final VoiceServiceImpl service = VoiceServiceImpl.this;

        @Override
        public void onReceive(final TlvSignal signal) {
            backHandler.post(new ReceiveTask(TcpConnectCallback.this, signal));
        }

        @Override
        public void onSend(boolean result, TlvSignal signal) {
            // Send results are passed to the converter only for signals whose header carries a
            // message id.
            if (signal != null && signal.getHeader() != null && signal
                    .getHeader().getMsgId() != null) {
                signalConverter.onSendResult(signal.getHeader().getMsgId(), result);
            }
        }


        @Override
        public void onConnectionStatus(ConnectionState connectionState) {
            MLog.i(" Connection State : " + connectionState.connectionState);
            // 0 connected; 2, 5 and 8 are connection failures
            switch (connectionState.connectionState) {
                // Each failure state tears down both connections and retries TCP after 5 seconds.
                // cacheLogin is kept, so the login is resent on the next CONNECTED.
                case ConnectionState.CONNECT_FAIL:
                    if (initialized) {
                        disconnectAll();
                        backHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reconnectTcp();
                            }
                        }, 5 * 1000);
                    }
                    else {
                        MLog.i("no init,not reconnect");
                    }
                    break;
                case ConnectionState.CONNECTION_LOST:
                    if (initialized) {
                        disconnectAll();
                        backHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reconnectTcp();
                            }
                        }, 5 * 1000);
                    }
                    else {
                        MLog.i("no init,not reconnect");
                    }
                    break;
                case ConnectionState.TIMEOUT:
                    if (initialized) {
                        disconnectAll();
                        backHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reconnectTcp();
                            }
                        }, 5 * 1000);
                    }
                    else {
                        MLog.i("no init,not reconnect");
                    }
                    break;
                case ConnectionState.CONNECTED:
                    // A cached login, either a first login made before the connection existed or a
                    // session from before a drop, is resent through sendMessage. Without one, the
                    // app only gets status 3.
                    if (cacheLogin != null) {
                        MLog.i("cacheLogin != null, login");
                        sendMessage(cacheLogin);
                    }
                    else {
                        MLog.i("cacheLogin == null, callback connect server success");
                        MessageDispatch.getInstance().dispatchStatus(3, "connect server success");
                    }
                    break;

            }
        }

    }

    /**
     * Handles the audio channel. Received audio is fed into VoiceEngine, and UDP failures
     * reconnect at once with the existing parameters.
     */
    private class UdpConnectCallback implements IConnectCallBack<TlvSignal> {

        @Override
        public void onReceive(TlvSignal signal) {
            if (signal != null) {
                switch (signal.getHeader().getMsgCode()) {
                    case 5:
                        SendMessageReq req = (SendMessageReq) signal;
                        // Message type 0 is audio. Other UDP message types are dispatched like TCP
                        // signals.
                        if (req.getMsgType() == 0) {
                            // Only packets whose sample rate and encoding equal the local
                            // AudioParam are played. For example, with a local 16000 Hz setting, a
                            // packet at any other rate is dropped and status 5 is reported once.
                            if(req.getSampleRate() == audioParam.sampleSizeInHz && req.getVoiceEncodeType() == audioParam.audioCodeFormat) {
                                ByteAudioData audioData = (ByteAudioData) audioEngine.getAudioBuffer().obtain();
                                audioData.setData(req.getMsgBody());
                                audioData.setContext(req.getUserId());
                                audioData.setTimeStamp(req.getTimestemp());
                                if (req.getAgvPower() != null) {
                                    try {
                                        // A power string that does not parse is ignored, leaving
                                        // agvPower unchanged. The level is the power times 10,
                                        // truncated, so "0.35" gives 3.
                                        audioData.setAgvPower(Float.valueOf(req.getAgvPower()));
                                    } catch (NumberFormatException e) {

                                    }
                                    audioData.setLevel((int) (audioData.getAgvPower() * 10));
                                }
                                audioData.setSampleRate(req.getSampleRate());
                                audioData.setVoiceEncodeType(req.getVoiceEncodeType());

                                audioEngine.feedData(audioData);

                                // Only packets that were played register their sender in
                                // MicManager.
                                addMicUser(req);
                                formatMismatch = false;
                            }else {
                                if (!formatMismatch) {
                                    MLog.i("audio simaple rate or format not match");
                                    MessageDispatch.getInstance().dispatchStatus(5, "audio simaple rate or format not match");
                                }
                                formatMismatch = true;
                            }

                        }
                        else {
                            dispatchSignal(signal);
                        }
                        break;
                }
            }
        }

        @Override
        public void onSend(boolean result, TlvSignal signal) {
            if (signal instanceof SendMessageReq) {
                SendMessageReq req = (SendMessageReq) signal;
                if (req != null && req.getHeader() != null && req.getHeader().getMsgId() != null) {
                    // Audio packets (type 0) are never reported to the converter. Only non-audio
                    // UDP messages with an id get send results.
                    if (req.getMsgType() != 0) {
                        signalConverter.onSendResult(req.getHeader().getMsgId(), result);
                    }
                }
            }
        }

        @Override
        public void onConnectionStatus(ConnectionState connectionState) {
            // UDP failures reconnect immediately, with no delay and without touching TCP. TIMEOUT
            // and all other states are ignored here.
            switch (connectionState.connectionState) {
                case ConnectionState.CONNECT_FAIL:
                case ConnectionState.CONNECTION_LOST:
                    if (initialized) {
                        MLog.i("Udp reconnect");
                        udpService.disConnect();
                        udpService.connect();
                    }
                    break;
            }
        }
    }


    /**
     * Runs on backHandler, posted by init. A Handler runs posted tasks in order, so anything
     * posted to backHandler after init runs after this has finished. Direct calls from other
     * threads may see fields that are still null.
     */
    final void initComponents() {
        // 初始化Tlv 协议编解码器
        TlvManager.getInstance().addTypeMetaCache(MessageBuilder.builderMessageClassList());

        tcpService = new TcpNetService();
        tcpService.setClient(new DefaultTcpClient());
        tcpService.setConnectCallBack(new TcpConnectCallback());
        tcpService.setHandler(backHandler);
        udpService = new UdpNetService();
        udpService.setClient(new DefaultUdpClient());
        udpService.setConnectCallBack(new UdpConnectCallback());
        // The queue times out the login and mic-up requests that handleMessage adds and reports
        // them to messageQueueCallback. release stops it.
        messageQueue = new DelayedMessageSender();
        messageQueue.setListener(messageQueueCallback);
        messageQueue.start();

        signalConverter = new SignalConverter();
        signalConverter.init();

        audioParam = new AudioParam();
        audioParam.audioCodeFormat = voiceParam.getAudioFormat();
        audioParam.sampleSizeInHz = voiceParam.getSampleSize();
        audioParam.setStreamType(voiceParam.getStreamType());

        // 16000 Hz AMR uses 320 frames per buffer and aecLoopCount 2; every other rate and format
        // pair uses 160 and 1. FRAMES_PER_BUFFER is static, so the value is shared by all
        // AudioParam instances.
        if (voiceParam.getSampleSize() == 16000 && voiceParam.getAudioFormat() == VoiceParam.AUDIO_FORMAT_AMR) {
            AudioParam.FRAMES_PER_BUFFER = 320;
            audioParam.aecLoopCount = 2;
        }
        else {
            audioParam.aecLoopCount = 1;
            AudioParam.FRAMES_PER_BUFFER = 160;
        }
        audioParam.framesPerBuffer = AudioParam.FRAMES_PER_BUFFER;

        MLog.i("cpu type : " + TelephonyUtil.getCpuType() + " , cpu Name : " + TelephonyUtil.getCpuName() + " ,  cpu Name 2 : " + TelephonyUtil.getCpuHardware() + "_");

        audioParam.setJniPlayRecordFlag(true);
        if (!TextUtils.isEmpty(TelephonyUtil.getCpuHardware())) {
            if (TelephonyUtil.getCpuHardware().equals("MT6753")) {
                MLog.i("Rtv  jni record");
                audioParam.setJniPlayRecordFlag(true);
            }
        }
        // The codec gets the same sample rate, format, frame count, loop count and JNI flag as the
        // engine's AudioParam, so both work on the same frame size.
        CodecParam codecParam = CodecManager.getInstance().getCodecParam();
        codecParam.sampleSizeInHz = voiceParam.getSampleSize();
        codecParam.audioCodeFormat = voiceParam.getAudioFormat();
        codecParam.framesPerBuffer = audioParam.framesPerBuffer;
        codecParam.aecLoopCount = audioParam.aecLoopCount;
        codecParam.jniPlayRecordFlag = audioParam.getJniPlayRecordFlag();
        CodecManager.getInstance().setCodecParam(codecParam);
        CodecManager.getInstance().setJniSoName("smartvoice");
        CodecManager.getInstance().setCodecJni(new SmartCodecJni());
        CodecManager.getInstance().init();

        audioEngine = VoiceEngine.getInstance();
        audioEngine.setAudioParam(audioParam);
        audioEngine.setDataCallback(audioDataCallback);
        audioEngine.setVolumeCallback(localVolumeCallback);
        audioEngine.setVolumeSizeCallback(volumeSizeListener);
        audioEngine.init();
        audioEngine.getAudioRecord().setAudioErrorCallback(audioErrorCallback);


        networkReceiver = new NetworkStatusReceiver();
        netStatusListener = new NetStatusListener();
        networkReceiver.setNetStatusCallback(netStatusListener);
        networkReceiver.setEnable(true);
        // Registered with the CommonLib context; release unregisters it with the same context.
        networkReceiver.register(CommonLib.getInstance().getContext());

        micManager = new MicManager();
        micManager.init();

        MLog.setLogTag("RealTimeVoice");
        // File logging starts only when MLog's save flag is on. release checks the same flag
        // before stopping logStorage.
        if (MLog.logSaveToFileFlag) {
            logStorage = new LogStorage();
            MLog.i("debug version , open log save file ");
            logStorage.setContext(CommonLib.getInstance().getContext());
            logStorage.setLogFilePath("Log");
            logStorage.setLogTag("RealTimeVoice");
            logStorage.start();
        }
    }

    /**
     * Ignored before init, after release, and while initComponents has not yet built the engine.
     */
    @Override
    public void adjustUserVolume(String userId, float userVolume) {
        if (initialized) {
            if (audioEngine != null) {
                audioEngine.setUserVolume(userId, userVolume);
            }
        }
    }

    @Override
    public void init(Context context, String appId, VoiceParam voiceParam) {
        // Only the first call has any effect until release clears initialized.
        if (initialized) {
            MLog.i("VoiceServiceImpl  is not init");
            return;
        }
        VoiceLoginConstant.audioFormat = voiceParam.getAudioFormat();
        VoiceLoginConstant.sampleRate = voiceParam.getSampleSize();

        initialized = true;
        this.voiceParam = voiceParam;
        AppConfig.getInstance().setAppId(appId);
        this.context = context;

        // Only the test and inland product environments pick a server provider. Any other value
        // leaves ServerConfig as it was.
        switch (voiceParam.getEnv()) {
            case VoiceParam.ENV_TEST:
                ServerConfig.getInstance().setServerProvider(new TestServerProvider());
                break;
            case VoiceParam.ENV_PRODUCT_INLAND:
                ServerConfig.getInstance().setServerProvider(new ReleaseServerProvider());
                break;
        }

        MLog.i("sdk build time : 20201104");
        // Both handlers are created synchronously so later calls can post to them right away,
        // while the heavier setup in initComponents runs later on the background thread.
        CommonLib.getInstance().initHandlerThread();
        backHandler = new Handler(CommonLib.getInstance().getBackLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        backHandler.post(new Runnable() {
            @Override
            public void run() {
                initComponents();
            }
        });
    }

    @Override
    public void release() {
        MLog.i("voice service release");
        // initialized and the app callbacks are cleared at once, which stops the reconnect paths
        // and the volume forwarding. The network, audio and queue teardown is posted to
        // backHandler before the handler thread is released.
        if (initialized) {
            initialized = false;
            volumeCallback = null;
            volumeSizeCallback = null;
            backHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        networkReceiver.unregister(CommonLib.getInstance().getContext());
                        networkReceiver.destroy();
                    }
                    if (audioEngine != null) {
                        audioEngine.release();
                    }
                    if (MLog.logSaveToFileFlag) {
                        logStorage.stop();
                    }
                    // cancelDelayConnect runs after both disconnects, so a 10-second retry cannot
                    // reconnect what was just closed.
                    tcpService.disConnect();
                    udpService.disConnect();
                    cancelDelayConnect();
                    messageQueue.stop();
                }
            });

            CommonLib.getInstance().releaseHandlerThread();
        }
    }

    /**
     * The public entry for every app message. The message is encoded to TLV and handled on
     * backHandler, so all message handling runs on one thread. backHandler exists only after init.
     */
    @Override
    public <Msg extends BaseMessage> void sendMessage(final Msg message) {
        backHandler.post(new Runnable() {
            @Override
            public void run() {
                handleMessage(message, MessageBuilder.convertBaseMessageToTlvSignal(message));
            }
        });
    }

    @Override
    public void setVolumeCallback(VolumeCallback volumeCallback) {
        this.volumeCallback = volumeCallback;
    }

    @Override
    public void setVolumeSizeCallback(VolumeSizeCallback volumeSizeCallback) {
        this.volumeSizeCallback = volumeSizeCallback;
    }

    /**
     * Enables playback of every user, but only while logged in. The per-user startPull and
     * stopPull act directly on the calling thread, which is backHandler when ReceiveTask calls
     * them.
     */
    @Override
    public void startPull() {
        if (audioEngine != null && loggedIn) {
            MLog.i("startPull");
            backHandler.post(new Runnable() {
                @Override
                public void run() {
                    audioEngine.enableAllUser();
                }
            });
        }
        else {
            MLog.i("no login, not start pull");
        }
    }

    @Override
    public void startPull(final String userId) {
        if (audioEngine != null) {
            MLog.i("start pull : " + userId);
            audioEngine.enableUser(userId);
        }
    }

    /**
     * Sets the engine's user id, then starts recording on backHandler only if record permission is
     * granted and micUp is true. Missing permission is reported as error 10006.
     */
    @Override
    public void startPush() {
        if (audioEngine != null) {
            audioEngine.setUserId(AppConfig.getInstance().getUserId());
            if (PermssionUtils.isHadRecordPermision(CommonLib.getInstance().getContext())) {
                if (micUp) {
                    MLog.i("startPush");
                    backHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            audioEngine.startRecord();
                        }
                    });

                }
                else {
                    MLog.i("not mic up,cannot start push");
                }
            }else {
                MLog.i("had not recrord aduio permission,please request first");
                MessageDispatch.getInstance().dispatchError(10006,"had not recrord audio permission,please request first");
            }
        }
    }

    /**
     * Disables playback of all users on backHandler. It does not check loggedIn, so logout can
     * call it after the session is gone.
     */
    @Override
    public void stopPull() {
        if (audioEngine != null) {
            MLog.i("stopPull");
            backHandler.post(new Runnable() {
                @Override
                public void run() {
                    audioEngine.disableAllUser();
                }
            });
        }
    }

    @Override
    public void stopPull(final String userId) {
        if (audioEngine != null) {
            MLog.i("stop pull : " + userId);
            audioEngine.disableUser(userId);
        }
    }

    /**
     * Also checks record permission. Without it, recording is not stopped and error 10006 is
     * dispatched instead.
     */
    @Override
    public void stopPush() {
        if (audioEngine != null) {
            if (PermssionUtils.isHadRecordPermision(CommonLib.getInstance().getContext())) {
                MLog.i("stopPush");
                backHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        audioEngine.stopRecord();
                    }
                });
            }
            else {
                MLog.i("had not recrord aduio permission,please request first");
                MessageDispatch.getInstance().dispatchError(10006,"had not recrord audio permission,please request first");
            }
        }
    }
}
