/*
 * Reorders incoming ByteAudioData by timestamp and, when a transform is present, decodes each
 * released packet into ShortAudioData chunks of FRAMES_PER_BUFFER samples that get hands out one
 * at a time. add feeds the sorted sortBuffer, and get releases its oldest entry while a size
 * threshold is met or a hold window is open. The released packet is split into decodedList and the
 * original is passed to audioBuffer.cache. Each stage drops its whole backlog once it passes its
 * max size, and ShortAudioData given to add are recycled through pool for obtain.
 */
package com.norletix.audio.buffer;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.AudioCache;
import com.norletix.audio.interfaces.AudioDataTransform;
import com.norletix.audio.interfaces.IAudioBuffer;
import com.norletix.audio.model.AudioData;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ByteAudioData;
import com.norletix.audio.model.ShortAudioData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioSortDecodeCache implements AudioCache<AudioData, AudioData, AudioParam> {

  /**
   * Hold window for sortBuffer: each accepted packet keeps get releasing for this many
   * milliseconds, even below sortThreshold.
   */
  private int holdMillis = 300;
  private List<AudioData> sortBuffer;
  private volatile long sortDeadline = 0;
  /**
   * initialCount is static, so it is already 3 when this instance field is initialised, even
   * though it is declared further down.
   */
  private volatile int sortThreshold = initialCount;
  private volatile int sortMaxSize = 15;
  /**
   * Timestamp of the last packet get released; add rejects any packet not newer than it.
   */
  private long lastTimeStamp;
  private String context;
  private short[] pcmBuffer;

  private int decodeDelay = 200;
  private volatile long decodeDeadline = 0;
  private volatile int decodeThreshold = initialCount;
  private volatile int decodeMaxSize = 15;
  private List<AudioData> decodedList;
  private BlockingQueue<AudioData> pool = new LinkedBlockingQueue<>();
  /**
   * Sorts ascending by timestamp, so index 0 of sortBuffer is the oldest packet.
   */
  private Comparator timeStampComparator = new Comparator<ByteAudioData>() {
    @Override
    public int compare(ByteAudioData o1, ByteAudioData o2) {
      return Long.valueOf(o1.getTimeStamp()).compareTo(o2.getTimeStamp());
    }
  };
  private AudioDataTransform transform;
  private IAudioBuffer audioBuffer;

  private static int initialCount = 3;

  public AudioSortDecodeCache(AudioDataTransform transform, IAudioBuffer audioBuffer) {
    this.transform = transform;
    this.audioBuffer = audioBuffer;
  }

  @Override
  public void setParam(AudioParam param) {

  }

  /**
   * Only 8000 and 16000 Hz retune; any other rate keeps the values last set. This runs on every
   * add, so a rate change mid-stream retunes both stages.
   */
  private void applySampleRateParams(AudioData audioData) {
    switch (audioData.getSampleRate()) {
      case 8000:
        holdMillis = 500;
        sortThreshold = 5;
        sortMaxSize = 10;
        decodeDelay = 400;
        decodeThreshold = 20;
        decodeMaxSize = 50;
        break;
      case 16000:
        holdMillis = 400;
        sortThreshold = 8;
        sortMaxSize = 20;
        decodeDelay = 200;
        decodeThreshold = 20;
        decodeMaxSize = 100;
        break;
    }
  }

  private void splitDecoded(ByteAudioData audioByteData) {
    if (pcmBuffer == null) {
      pcmBuffer = new short[5 * AudioParam.FRAMES_PER_BUFFER];
    }

    // transform returns the number of samples written, and integer division drops any tail shorter
    // than one chunk; output of 2.5 chunks yields 2.
    final int pcmLength = transform.transform(audioByteData, pcmBuffer);
    for (int i = 0; i < pcmLength / AudioParam.FRAMES_PER_BUFFER; ++i) {
      ShortAudioData data = (ShortAudioData) obtain();
      short[] arrPcm = data.getData();
      if (arrPcm == null) {
        arrPcm = new short[AudioParam.FRAMES_PER_BUFFER];
      }
      System.arraycopy(pcmBuffer, i * arrPcm.length, arrPcm, 0, arrPcm.length);
      data.setData(arrPcm);

      data.setContext(audioByteData.getContext());
      data.setLevel(audioByteData.getLevel());
      data.setAgvPower(audioByteData.getAgvPower());
      data.setNum(audioByteData.getNum());
      data.setSampleRate(audioByteData.getSampleRate());

      data.setVoiceEncodeType(audioByteData.getVoiceEncodeType());
      data.setTimeStamp(audioByteData.getTimeStamp());
      decodedList.add(data);
      // Each emitted chunk moves the decode window to decodeDelay milliseconds from now.
      decodeDeadline = System.currentTimeMillis() + decodeDelay;
    }
  }

  @Override
  public void add(AudioData data) {
    if (sortBuffer == null) {
      sortBuffer = new ArrayList<>();
    }

    if (decodedList == null) {
      decodedList = new ArrayList<>();
    }

    if (data instanceof ByteAudioData) {
      synchronized (this) {
        context = data.getContext();
        applySampleRateParams(data);
        // A packet at or below lastTimeStamp resets it to 0 and empties sortBuffer, so the next
        // packet is accepted whatever its timestamp.
        if (data.getTimeStamp() > lastTimeStamp) {
          sortDeadline = System.currentTimeMillis() + holdMillis;
          sortBuffer.add(data);
          Collections.sort(sortBuffer, timeStampComparator);
        } else {
          MLog.d("context :" + data.getContext() + ",lastGotTimeStamp = " + lastTimeStamp + ", curTimeStamp : " + data.getTimeStamp());
          lastTimeStamp = 0;  // 有可能遇到一次时间戳较大引起异常情况，加入校验，强制取一次
          sortBuffer.clear();
        }
      }
    } else if (data instanceof ShortAudioData) {
      pool.offer(data);
    }
  }

  @Override
  public AudioData get() {
    AudioData audioData = null;
    synchronized (this) {
      // With threshold 3, two packets left after the window closes stay put until a third arrives.
      if (sortBuffer != null &&
          (sortBuffer.size() >= sortThreshold || System.currentTimeMillis() <= sortDeadline)) {
        // A backlog past sortMaxSize (15 by default, 10 at 8000 Hz) is discarded rather than
        // drained.
        if (sortBuffer.size() > sortMaxSize) {
          MLog.i("context :" + context + ", encodeCache size：" + sortBuffer.size());
          sortBuffer.clear();
        } else if (sortBuffer.size() > 0) {
          ByteAudioData byteAudio = (ByteAudioData) sortBuffer.remove(0);
          lastTimeStamp = byteAudio.getTimeStamp();
          // Without a transform the sorted packet itself is returned, and the decode stage below
          // is skipped.
          if (transform != null) {
            splitDecoded(byteAudio);
            audioBuffer.cache(byteAudio);
          } else {
            audioData = byteAudio;
          }
        }

        // Decoded chunks are only drained while the sort gate above is open, one per call. Past
        // decodeMaxSize the decoded backlog is discarded too.
        if (transform != null) {
          // decodedList is created in add together with sortBuffer, so it is non-null once this
          // branch runs.
          MLog.d("decodeCache size : " + decodedList.size());
          if (decodedList.size() > decodeMaxSize) {
            decodedList.clear();
          } else if ((decodedList.size() >= decodeThreshold || System.currentTimeMillis() <= decodeDeadline)
              && decodedList.size() > 0) {
            audioData = decodedList.remove(0);
            MLog.d("audioData : " + audioData);
          }
        }
      }
    }

    return audioData;
  }

  public AudioData obtain() {
    AudioData data = pool.poll();
    return data == null ? new ShortAudioData() : data;
  }
}
