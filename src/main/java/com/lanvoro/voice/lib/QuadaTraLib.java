/*
 * Single entry object of the voice SDK, forwarding real-time calls to one VoiceServiceImpl and
 * handing out a VoiceFileServiceImpl. The voice service exists from construction, but the file
 * service is created only in init, so getVoiceFileService returns null until init has run. init
 * gives the Context to CommonLib before initializing the voice service. Message callbacks register
 * directly with MessageDispatch, apart from both services.
 */
package com.lanvoro.voice.lib;

import android.content.Context;

import com.lib.commonlib.CommonLib;
import com.lib.commonlib.dispatch.MessageCallback;
import com.lib.commonlib.dispatch.MessageDispatch;
import com.lib.commonlib.utils.MLog;
import com.lanvoro.voice.lib.interfaces.VoiceFileService;
import com.lanvoro.voice.lib.interfaces.VoiceService;
import com.lanvoro.voice.lib.model.VoiceParam;
import com.lanvoro.voice.lib.model.msg.base.BaseMessage;
import com.lanvoro.voice.lib.session.VoiceFileServiceImpl;
import com.lanvoro.voice.lib.session.VoiceServiceImpl;
import com.norletix.audio.interfaces.VolumeCallback;
import com.norletix.audio.interfaces.VolumeSizeCallback;

/**
 * 语音 SDK 入口（单例）：实时语音交给 VoiceService，语音文件交给 VoiceFileService
 */
public class QuadaTraLib {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final QuadaTraLib instance = new QuadaTraLib();

    private final VoiceService voiceService = new VoiceServiceImpl();

    /**
     * 语音文件服务，init 时创建
     */
    private VoiceFileService voiceFileService;

    private QuadaTraLib() {
    }

    public static QuadaTraLib getInstance() {
        return instance;
    }

    /**
     * 先把 Context 交给 CommonLib，再初始化实时语音服务。只有版本 2 的服务，版本 1 也用它
     */
    public void init(Context context, String appId, VoiceParam voiceParam) {
        CommonLib.getInstance().init(context);
        // A version other than 2 is only logged; the same service is still initialized with the
        // given parameters.
        if (voiceParam.getVersion() != VoiceParam.VERSION_2) {
            MLog.i("sdk version " + voiceParam.getVersion() + " not supported, use version 2");
        }
        voiceService.init(context, appId, voiceParam);
        // Each init call replaces the file service with a new one bound to this context.
        voiceFileService = new VoiceFileServiceImpl(context);
    }

    /**
     * 不依赖 init，可以在 init 之前调用
     */
    public void addMessageCallback(MessageCallback callback) {
        MessageDispatch.getInstance().addMessageCallback(callback);
    }

    public <Msg extends BaseMessage> void sendMessage(Msg message) {
        voiceService.sendMessage(message);
    }

    public void setVolumeCallback(VolumeCallback volumeCallback) {
        voiceService.setVolumeCallback(volumeCallback);
    }

    public void setVolumeSizeCallback(VolumeSizeCallback volumeSizeCallback) {
        voiceService.setVolumeSizeCallback(volumeSizeCallback);
    }

    public void startPull() {
        voiceService.startPull();
    }

    public void startPull(String userId) {
        voiceService.startPull(userId);
    }

    public void stopPull() {
        voiceService.stopPull();
    }

    public void stopPull(String userId) {
        voiceService.stopPull(userId);
    }

    public void adjustUserVolume(String userId, float volume) {
        voiceService.adjustUserVolume(userId, volume);
    }

    public VoiceFileService getVoiceFileService() {
        // Null until init has been called.
        return voiceFileService;
    }
}
