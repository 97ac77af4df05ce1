/*
 * Reorders one user's encoded packets by timestamp. add keeps packets newer than the last released
 * one in a sorted list. get releases the earliest packet once enough are held or while packets are
 * still arriving. The hold time, release threshold and size limit switch with the packet's sample
 * rate.
 */
package com.norletix.audio.buffer;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.AudioCache;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ByteAudioData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 单个用户的编码包排序缓存：按时间戳排序，每次 get 放出一个包
 */
public class AudioSortCache implements AudioCache<ByteAudioData, ByteAudioData, AudioParam> {

  private final List<ByteAudioData> sortBuffer = new ArrayList<>();
  private int holdMillis = 300;
  private long sortDeadline = 0;
  private int sortThreshold = 3;
  private int sortMaxSize = 15;
  /**
   * Starts at 0, so at first only positive timestamps are accepted; reset to 0 after a stale
   * packet.
   */
  private long lastTimeStamp;
  private final Comparator<ByteAudioData> timeStampComparator = new Comparator<ByteAudioData>() {
    @Override
    public int compare(ByteAudioData o1, ByteAudioData o2) {
      return Long.compare(o1.getTimeStamp(), o2.getTimeStamp());
    }
  };

  /**
   * 参数取自包的采样率
   */
  @Override
  public void setParam(AudioParam param) {

  }

  /**
   * 只收比上次放出的包更新的包；旧的或相同时间戳的包丢弃并清空缓存，重新开始
   */
  @Override
  public synchronized void add(ByteAudioData data) {
    // Other rates keep whatever values were set last, which start as 300 ms, 3 and 15.
    switch (data.getSampleRate()) {
      case 8000:
        holdMillis = 500;
        sortThreshold = 5;
        sortMaxSize = 10;
        break;
      case 16000:
        holdMillis = 400;
        sortThreshold = 8;
        sortMaxSize = 20;
        break;
    }
    // Buffered packets with equal timestamps are all kept, because only the last released one is
    // compared.
    if (data.getTimeStamp() > lastTimeStamp) {
      sortDeadline = System.currentTimeMillis() + holdMillis;
      sortBuffer.add(data);
      Collections.sort(sortBuffer, timeStampComparator);
    } else {
      MLog.d("context :" + data.getContext() + ",lastGotTimeStamp = " + lastTimeStamp + ", curTimeStamp : " + data.getTimeStamp());
      lastTimeStamp = 0;
      sortBuffer.clear();
    }
  }

  /**
   * 缓存数达到门限，或最近一次收包后 holdMillis 内放出最早的包；超过上限时整体丢弃
   */
  @Override
  public synchronized ByteAudioData get() {
    // Example at 8 kHz: with 2 packets held, get returns the earliest one until 500 ms after the
    // last add, then null until 5 are held; if 11 are held, all are dropped.
    if (sortBuffer.size() >= sortThreshold || System.currentTimeMillis() <= sortDeadline) {
      if (sortBuffer.size() > sortMaxSize) {
        MLog.i("encodeCache size：" + sortBuffer.size());
        sortBuffer.clear();
      } else if (sortBuffer.size() > 0) {
        ByteAudioData data = sortBuffer.remove(0);
        lastTimeStamp = data.getTimeStamp();
        return data;
      }
    }
    return null;
  }
}
