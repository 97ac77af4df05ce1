/*
 * Contract for the real-time voice session. init takes the context, app id and VoiceParam, and
 * release is its counterpart. sendMessage accepts any BaseMessage subtype. The volume callbacks,
 * per-user volume, push and pull calls act on the live session.
 */
package com.lanvoro.voice.lib.interfaces;

import android.content.Context;

import com.lanvoro.voice.lib.model.VoiceParam;
import com.lanvoro.voice.lib.model.msg.base.BaseMessage;
import com.norletix.audio.interfaces.VolumeCallback;
import com.norletix.audio.interfaces.VolumeSizeCallback;

/**
 * 实时语音服务：房间信令、上麦推流、收听拉流
 */
public interface VoiceService {

    void init(Context context, String appId, VoiceParam voiceParam);

    void release();

    <Msg extends BaseMessage> void sendMessage(Msg message);

    void setVolumeCallback(VolumeCallback volumeCallback);

    void setVolumeSizeCallback(VolumeSizeCallback volumeSizeCallback);

    void adjustUserVolume(String userId, float userVolume);

    void startPull();

    void startPull(String userId);

    void stopPull();

    void stopPull(String userId);

    void startPush();

    void stopPush();
}
