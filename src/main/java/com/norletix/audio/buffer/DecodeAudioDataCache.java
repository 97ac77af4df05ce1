package com.norletix.audio.buffer;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.AudioCache;
import com.norletix.audio.model.AudioData;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ShortAudioData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Hands out entries from decodedList one per get, gated by a size threshold or a time window;
 * obtain takes a ShortAudioData from the pool, or a new one when it is empty.
 */
public class DecodeAudioDataCache implements AudioCache<AudioData, AudioData, AudioParam> {

  private int holdMillis = 300;

  private volatile long decodeDeadline = 0;
  private volatile int decodeThreshold = initialCount;
  private volatile int decodeMaxSize = 15;
  private List<AudioData> decodedList;
  private BlockingQueue<AudioData> pool = new LinkedBlockingQueue<>();
  private String context;

  private static int initialCount = 3;

  @Override
  public void setParam(AudioParam param) {

  }

  @Override
  public void add(AudioData data) {
    if (decodedList == null) {
      decodedList = new ArrayList<>();
    }

    // Other types are ignored. Each added ShortAudioData is queued for get and moves the deadline
    // to holdMillis from now.
    if (data instanceof ShortAudioData) {
      synchronized (this) {
        decodedList.add(data);
      }
      decodeDeadline = System.currentTimeMillis() + holdMillis;
    }
  }

  @Override
  public AudioData get() {
    AudioData audioData = null;
    synchronized (this) {
      if(decodedList != null) {
        MLog.d("context :" + context + " decodeCache size : " + decodedList.size());
        // Released when the list is non-empty and either holds decodeThreshold entries or the
        // deadline has not passed. Past decodeMaxSize the backlog is discarded.
        if (decodedList.size() > decodeMaxSize) {
          decodedList.clear();
        } else if ((decodedList.size() >= decodeThreshold || System.currentTimeMillis() <= decodeDeadline)
                && decodedList.size() > 0) {
          audioData = decodedList.remove(0);
        }
      }
    }

    return audioData;
  }

  /**
   * Returns a pooled object, or a new one when the pool is empty.
   */
  public AudioData obtain() {
    AudioData data = pool.poll();
    return data == null ? new ShortAudioData() : data;
  }
}
