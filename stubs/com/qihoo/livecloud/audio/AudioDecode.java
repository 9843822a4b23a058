// Stand-in for the LiveCloud SDK's AudioDecode (SDK not served by any reachable registry): the
// background-music mixer, fed with microphone PCM by AudioInput. Only the members this project calls;
// this project never starts background music, so there is no mixer instance.
package com.qihoo.livecloud.audio;

public class AudioDecode {
    private static AudioDecode sAudioDecode = null;

    private byte[] mMicBuffer = null;
    private int mMicLength = 0;

    /**
     * 当前的混音实例，未播放背景音乐时为null
     */
    public static AudioDecode getAudioDecode() {
        return sAudioDecode;
    }

    public void setBufferSize(int size) {
        if (mMicBuffer == null || mMicBuffer.length != size) {
            mMicBuffer = new byte[size];
        }
    }

    /**
     * 送入一包麦克风数据用于混音
     */
    public synchronized void putData(byte[] data, int length) {
        if (mMicBuffer == null || mMicBuffer.length < length) {
            mMicBuffer = new byte[length];
        }
        System.arraycopy(data, 0, mMicBuffer, 0, length);
        mMicLength = length;
    }
}
