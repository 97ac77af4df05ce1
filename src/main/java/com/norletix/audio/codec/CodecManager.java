/*
 * Keeps one process-wide native codec and the encode and decode handles opened on it, keyed by
 * caller-chosen tags. Callers must set the library name and the CodecJni before init. init wraps
 * the CodecJni in an AudioCodecImpl, loads the library, passes codecParam to the codec and starts
 * it. Each tag maps to a handle, and a second map holds the mode that handle was opened with.
 * encode and decode look up both and return -1 when the tag has no handle, while echo, AGC, VAD
 * and bw calls go straight through.
 */
package com.norletix.audio.codec;

import android.text.TextUtils;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.codec.config.CodecParam;
import com.norletix.audio.codec.handler.AudioCodecImpl;
import com.norletix.audio.codec.interfaces.CodecJni;
import com.norletix.audio.codec.interfaces.ICodec;
import com.norletix.audio.codec.utils.Pcm2AmrRateLevel;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 编解码管理（单例），利用opensles 控制回音消除
 */
public class CodecManager {

  /**
   * 编解码实现
   */
  private ICodec<short[], byte[]> codec;

  /**
   * 各种编解码的code
   */
  private CodecJni codecJni;

  /**
   * 参数
   */
  private CodecParam codecParam;

  /**
   * jni so名字
   */

  private String jniSoName;

  /**
   * 编码的handle
   */
  private Map<String, Long> encodeHandles;
  /**
   * 每个handle对应的编码模式
   */
  private Map<String, Integer> encodeModes;

  /**
   * 解码handle
   */
  private Map<String, Long> decodeHandles;
  /**
   * 每个handle对应的解码模式
   */
  private Map<String, Integer> decodeModes;


  /**
   * volatile, so the double-checked locking in getInstance hands other threads a fully constructed
   * instance.
   */
  private static volatile CodecManager instance;

  public static CodecManager getInstance() {
    if (instance == null) {
      synchronized (CodecManager.class) {
        if (instance == null) {
          instance = new CodecManager();
        }
      }
    }
    return instance;
  }

  private CodecManager() {
    encodeHandles = new ConcurrentHashMap<>();
    encodeModes = new ConcurrentHashMap<>();
    decodeHandles = new ConcurrentHashMap<>();
    decodeModes = new ConcurrentHashMap<>();
    codecParam = new CodecParam();
  }


  public void init() {
    MLog.i("CodecManager  init");
    if (TextUtils.isEmpty(jniSoName)) {
      throw new RuntimeException("jniSoName is empty ,please set first");
    }

    // Derived from codecParam.level at init time, so level must be set before init to take effect.
    codecParam.amrPerBuffer = Pcm2AmrRateLevel.getBytesPer100Ms(codecParam.level);


    if (codecJni == null) {
      throw new RuntimeException("codecJni == null ,please set first");
    }

    codec = new AudioCodecImpl(codecJni);
    // The library loads before setParams and init reach the codec; a load failure is only logged,
    // so init still continues.
    loadSo();
    codec.setParams(codecParam);
    codec.init();
  }

  public void release() {
    MLog.i("CodecManager  release");
    closeAllDecode();
    closeAllEncode();

    // codec is assigned only in init, so release needs init to have run.
    codec.release();
  }

  private void loadSo() {
    try {
      MLog.i("jniSoName : " + jniSoName);
      System.loadLibrary(jniSoName);
    } catch (UnsatisfiedLinkError e) {
      e.printStackTrace();
      MLog.e("loadSo erro " + e);
    }
  }

  public void closeDecodeHandler(String tag) {
    // The tag's mode entry stays in decodeModes and is overwritten if the tag is opened again.
    if (decodeHandles.get(tag) != null) {
      long handler = decodeHandles.remove(tag);
      codec.destroyDecodeHandle(handler, decodeModes.get(tag));
    }
  }

  public void closeEncodeHandler(String tag) {
    if (encodeHandles.get(tag) != null) {
      long handler = encodeHandles.remove(tag);
      codec.destroyEncodeHandle(handler, encodeModes.get(tag));
    }
  }

  public void closeAllDecode() {
    Iterator<Map.Entry<String, Long>> iterator = decodeHandles.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, Long> entry = iterator.next();
      codec.destroyDecodeHandle(entry.getValue(), decodeModes.get(entry.getKey()));
    }

    // The handle map is cleared only after every handle in it has been destroyed; the mode maps
    // keep their entries.
    decodeHandles.clear();
  }

  public void closeAllEncode() {
    Iterator<Map.Entry<String, Long>> iterator = encodeHandles.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, Long> entry = iterator.next();
      codec.destroyEncodeHandle(entry.getValue(), encodeModes.get(entry.getKey()));
    }

    encodeHandles.clear();
  }

  public void openEncodeHandler(String tag, int encodeType, int channelCount) {
    // One handle per tag: opening a tag that already has one does nothing, and the new encodeType
    // is ignored.
    if (encodeHandles.get(tag) == null) {
      long handler = codec.createEncodeHandle(encodeType, channelCount);
      encodeHandles.put(tag, handler);
      encodeModes.put(tag, encodeType);
    }
  }

  public void openEncodeHandler(String tag, int encodeType, int channelCount, int amrRate) {
    if (encodeHandles.get(tag) == null) {
      long handler = codec.createEncodeHandle(encodeType, channelCount, amrRate);
      encodeHandles.put(tag, handler);
      encodeModes.put(tag, encodeType);
    }
  }

  public void openDecodeHandler(String tag, int decodeType) {
    if (decodeHandles.get(tag) == null) {
      long handler = codec.createDecodeHandle(decodeType);
      decodeHandles.put(tag, handler);
      decodeModes.put(tag, decodeType);
    }
  }

  public int encode(String handlerTag, short[] in, byte[] out) {
    if (encodeHandles.get(handlerTag) != null) {
      long encHandle = encodeHandles.get(handlerTag);
      // Returns whatever the codec reports; -1 only marks a tag with no open handle.
      return codec.encoder(encHandle, encodeModes.get(handlerTag), in, out);
    }

    return -1;
  }

  public int encode(String handlerTag, short[] in, byte[] out, int channel) {
    // This overload also returns -1 when in is null.
    if (encodeHandles.get(handlerTag) != null && in != null) {
      long encHandle = encodeHandles.get(handlerTag);
      return codec.encoder(encHandle, encodeModes.get(handlerTag), in, out, channel);
    }

    return -1;
  }

  public int decode(String handlerTag, byte[] in, short[] out) {
    if (decodeHandles.get(handlerTag) != null) {
      long decHandle = decodeHandles.get(handlerTag);
      return codec.decode(decHandle, decodeModes.get(handlerTag), in, out);
    }

    return -1;
  }

  /**
   * 设置回音消除的通道
   */
  public void setRenderData(short[] out){
    codec.setRenderData(out);
  }

  public short[] echoCancellation(short[] inReference){
    return codec.echoCancellation(inReference);
  }

  public void enableEcho(boolean enable) {
    MLog.i("enableEcho : " + enable);
    // The native call takes a disable flag, so enabling echo cancellation passes 0 and disabling
    // it passes 1.
    if (enable) {
      if(codecJni!=null){
        codecJni.process_opensles_echo_disable(0);
      }
    } else {
      if(codecJni!=null){
        codecJni.process_opensles_echo_disable(1);
      }
    }
  }

  public void setAgc(int level, int leveldBOv) {
    // Unlike the other calls that go through to the codec, this one is skipped without error
    // before init.
    if (codec != null) {
      codec.setAgc(level, leveldBOv);
    }
  }

  public int vadActiveVoiceRun(short[] audio, int length) {
    return codec.vadActiveVoiceRun(audio, length);
  }

  public void bwRun(short[] voiceData, short[] speaker) {
    if(codecJni!=null){
      // The length passed is that of voiceData; speaker is passed unchanged.
      codecJni.bw_run(voiceData, speaker, voiceData.length);
    }
  }

  public CodecParam getCodecParam() {
    return codecParam;
  }

  /**
   * init reads codecParam when it runs, so a replacement must be set before init to reach the
   * codec.
   */
  public void setCodecParam(CodecParam codecParam) {
    this.codecParam = codecParam;
  }

  public CodecJni getCodecJni() {
    // Throws rather than returning null when setCodecJni was never called.
    if (codecJni == null) {
      MLog.e("codecJni is null， please do init first");
      throw new NullPointerException("codecJni is null， please do init first");
    }
    return codecJni;
  }

  public void setCodecJni(CodecJni codecJni) {
    this.codecJni = codecJni;
  }

  public void setJniSoName(String jniSoName) {
    this.jniSoName = jniSoName;
  }
}
