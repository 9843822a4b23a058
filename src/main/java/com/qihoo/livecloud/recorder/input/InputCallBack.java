package com.qihoo.livecloud.recorder.input;

/**
 * 输入回调接口
 */
public interface InputCallBack {
    /**
     * 数据回调
     *
     * @param data 数据
     * @param size 大小
     */
    void onInput(byte[] data, int size, int count);

    /***
     * 错误回调
     */
    void onError(int what, int extra);
}
