package org.cocos2dx.lua;

/**
 * 负责将.pcm 录制文件 转换成 .mp3 格式
 */

public class Mp3Formater {

    /**
     * Only a native return code of 0 counts as success. Any other value yields false.
     */
    public static boolean translateFormat(String pcmPath, String mp3Path){
        int retCode = encodeFile(pcmPath, mp3Path);
        if (retCode == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static native void destroyEncoder();

    public static native int encodeFile(String srcPath, String dstPath);

    /**
     * 初始化编码器，使用结束后调用destroyEncoder() 销毁实例
     *
     * @param numChannels       通道数
     * @param sampleRate        录音采样率
     * @param bitRate           目标比特率
     * @param mode              目标编码的输出 MPEG mode
     * @param quality           目标编码质量
     */

    public static native void initEncoder(int numChannels, int sampleRate, int bitRate, int mode, int quality);


}
