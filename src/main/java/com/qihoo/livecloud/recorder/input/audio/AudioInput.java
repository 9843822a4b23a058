/*
 * Captures microphone PCM on its own thread and hands fixed-size packets to the registered
 * callback through a one-thread executor. Buffers circulate: the record thread takes a free one
 * from mInputQueue, fills it with AudioRecord.read, and then either queues it in mOutputQueue for
 * a callback task or returns it at once. Each task puts its buffer back into mInputQueue. Every
 * packet also goes to AudioDecode when one exists, and the volume is estimated while encoding.
 * init starts capture, start and stop switch delivery on and off (stop also drops the executor and
 * queues), and unInit ends the thread and waits until it has released the recorder.
 */
package com.qihoo.livecloud.recorder.input.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.qihoo.livecloud.audio.AudioDecode;
import com.qihoo.livecloud.recorder.input.BaseInput;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.tools.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioInput extends BaseInput {
    private static final String TAG = AudioInput.class.getSimpleName();

    /**
     * Divides the sample rate, so a packet is nominally 40 ms of audio.
     */
    public static final int FRAME_RATE = 25; // 音频输入包率 1秒25包

    /**
     * At most 3 packets wait for the callback before new ones are dropped; QUEUE_NUM buffers are
     * preallocated for the free pool.
     */
    private static final int QUEUE_FRAME = 3; // 待编码的最大包数
    private static final int QUEUE_NUM = 5; // 队列个数

    private AudioRecord mAudioRecord = null;

    private int packageSize = 0;
    private byte[] audioPackage = null;
    private byte[] audioEmpty = null;
    private short[] volumeArray = null; // 用于计算音量大小的数组
    private int currentVolume = 0; // 当前音量大小
    private boolean isMute = false; // 是否静音

    private LinkedBlockingQueue<byte[]> mInputQueue = null;
    private LinkedBlockingQueue<byte[]> mOutputQueue = null;

    private ExecutorService mEncodeExecutor = null;
    /**
     * Shared with the record thread. unInit clears it, and so does the thread on exit, which lets
     * a later startRecord launch a new thread.
     */
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    private boolean isEncoding = false;

    @Override
    public boolean init(Context context, MediaSettings setting) {
        if (setting == null) {
            return false;
        }
        // When the audio capture settings change, the recorder, executor and queues are torn down
        // and delivery is restored if it was on, before the new settings build a fresh recorder.
        if (null != inputSetting) {
            boolean bStartInput = isEncoding;
            if (!inputSetting.equalsAudioCapture(setting)) {
                unInit();
                stop();
                if (bStartInput) {
                    start();
                }
            }
        }
        inputSetting = setting;
        // Runs even when the settings are equal; the null checks in the helpers keep an existing
        // recorder, queues, executor and thread.
        init();
        return true;
    }

    @Override
    public void unInit() {
        isRecording.set(false);
        isEncoding = false;
        // Polls every 10 ms until the record thread leaves its loop and nulls mAudioRecord, so
        // this call blocks for as long as that thread runs.
        while (mAudioRecord != null) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (null != inputSetting) {
            inputSetting = null;
        }
    }

    @Override
    public void start() {
        // Only sets the flag; packets reach the callback only once init has started the record
        // thread and the executor.
        isEncoding = true;
    }

    @Override
    public synchronized void stop() {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "audio stop start");
        }
        isEncoding = false;
        // shutdown lets queued callback tasks finish and awaitTermination waits for them, so the
        // queues are not cleared under a running task.
        if (mEncodeExecutor != null) {
            mEncodeExecutor.shutdown();
            try {
                mEncodeExecutor.awaitTermination(Long.MAX_VALUE,
                        TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mEncodeExecutor = null;
        }
        if (null != mInputQueue) {
            mInputQueue.clear();
            mInputQueue = null;
        }
        if (null != mOutputQueue) {
            mOutputQueue.clear();
            mOutputQueue = null;
        }
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "audio stop end");
        }
    }

    /**
     * 是否静音
     */
    public boolean isMute() {
        return isMute;
    }

    /**
     * 设置静音
     */
    public void setMute(boolean isMute) {
        this.isMute = isMute;
    }

    public boolean isEncoding() {
        return isEncoding;
    }

    /**
     * Order matters: creating the recorder sets packageSize, initQueue sizes the pool buffers from
     * it, and startRecord needs both.
     */
    private void init() {
        initAudioRecord();
        initQueue();
        if (mEncodeExecutor == null) {
            mEncodeExecutor = Executors.newFixedThreadPool(1);
        }
        startRecord();
    }

    private void initQueue() {
        if (null == mInputQueue) {
            // Fills the free pool so the record thread has a buffer to poll; the output queue
            // starts empty.
            mInputQueue = new LinkedBlockingQueue<>(QUEUE_NUM);
            for (int i = 0; i < QUEUE_NUM; i++) {
                byte[] b = new byte[packageSize];
                mInputQueue.offer(b);
            }
            mOutputQueue = new LinkedBlockingQueue<>(QUEUE_NUM);
        }
    }

    private void initAudioRecord() {
        if (inputSetting != null && mAudioRecord == null) {
            int channelConfig = AudioFormat.CHANNEL_IN_MONO;
            // Only a channel setting of 2 selects stereo and only a depth of 8 selects 8-bit; any
            // other value keeps mono and 16-bit.
            if (inputSetting.getChannelConfig() == 2) {
                channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
            }
            int mSampleRate = inputSetting.getSampleRate();
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            if (inputSetting.getSampleDepth() == 8) {
                audioFormat = AudioFormat.ENCODING_PCM_8BIT;
            }
            int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate,
                    channelConfig, audioFormat);
            // Example: 44100 Hz at 16 bits gives (44100/25)*2 = 3528 bytes; a larger platform
            // minimum replaces it.
            int minTargetSize = getMinTargetBufferSize(audioFormat, mSampleRate, FRAME_RATE);
            if (minTargetSize < minBufferSize) {
                minTargetSize = minBufferSize;
            }
            int newPackageSize = minTargetSize;
            // The scratch arrays are reallocated only when the size changes; volumeArray holds one
            // short per two bytes.
            if (packageSize != newPackageSize) {
                packageSize = newPackageSize;
                audioPackage = new byte[packageSize];
                audioEmpty = new byte[packageSize];
                volumeArray = new short[packageSize / 2];
            }
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    mSampleRate, channelConfig, audioFormat,
                    minTargetSize);
        }
    }

    private void startRecord() {
        if (mAudioRecord != null) {
            if (isRecording.get()) {
                return;
            }
            isRecording.set(true);
            Thread recordThread = new Thread() {
                @Override
                public void run() {
                    try {
                        mAudioRecord.startRecording();
                        while (isRecording.get()) {
                            // Replaces a pool buffer left over from an earlier packageSize.
                            byte[] mPackage = mInputQueue.poll();
                            if (mPackage.length != packageSize) {
                                mPackage = new byte[packageSize];
                            }
                            final int audioLength = mAudioRecord.read(
                                    mPackage, 0, packageSize);
                            if (Logger.LOG_ENABLE) {
                                Logger.e(TAG, "音频正在录制:" + audioLength);
                            }
                            // A read error reports ERROR_AUDIO_INPUT_LENGTH and leaves the loop,
                            // and the code after the loop then releases the recorder.
                            if (audioLength == AudioRecord.ERROR_INVALID_OPERATION
                                    || audioLength == AudioRecord.ERROR_BAD_VALUE) {
                                if (Logger.LOG_ENABLE) {
                                    Logger.e(TAG, "音频录制出错!");
                                }
                                doErrorCallBack(BaseInput.ERROR_AUDIO_INPUT_LENGTH, 0);
                                break;
                            }
                            // If the read reports more than packageSize bytes, every buffer is
                            // regrown, the pool is rebuilt and this packet is discarded by
                            // continue.
                            if (audioLength > packageSize) {
                                packageSize = audioLength;
                                audioPackage = new byte[packageSize];
                                audioEmpty = new byte[packageSize];
                                volumeArray = new short[packageSize / 2];
                                if (Logger.LOG_ENABLE) {
                                    Logger.e(TAG, "缓存不符合要求，重新设置!");
                                }
                                mInputQueue.clear();
                                for (int i = 0; i < QUEUE_NUM; i++) {
                                    byte[] b = new byte[packageSize];
                                    mInputQueue.offer(b);
                                }
                                continue;
                            }
                            // 需要对当前音频采样同时做解码处理
                            if (AudioDecode.getAudioDecode() != null) {
                                // The decoder gets every packet whether or not isEncoding is set.
                                AudioDecode.getAudioDecode().setBufferSize(audioLength);
                                AudioDecode.getAudioDecode().putData(mPackage, audioLength);
                            }
                            // 音频输入逻辑
                            if (isEncoding) {
                                // The buffer is handed over only while fewer than QUEUE_FRAME
                                // packets wait and the executor is live; otherwise it goes
                                // straight back to the pool, so capture never blocks on a slow
                                // callback.
                                if (mOutputQueue != null
                                        && mOutputQueue.size() < QUEUE_FRAME
                                        && mEncodeExecutor != null
                                        && !mEncodeExecutor.isShutdown()) {
                                    mOutputQueue.offer(mPackage);
                                    // Each task captures its own audioLength and, on the single
                                    // worker thread, takes the oldest queued buffer, so packets
                                    // arrive in capture order.
                                    mEncodeExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mOutputQueue != null && isRecording.get()) {
                                                byte[] data = mOutputQueue.poll();
                                                if (isEncoding) {
                                                    // While muted, the all-zero audioEmpty is sent with
                                                    // the same length, so the packet timing continues.
                                                    if (isMute) { // 设置是否在输出全0的数据
                                                        doCallback(audioEmpty,
                                                                audioLength, 0);
                                                    } else {
                                                        doCallback(data, audioLength,
                                                                0);
                                                    }
                                                }
                                                if (null != mInputQueue) {
                                                    // Putting the buffer back keeps the pool filled for
                                                    // the next reads.
                                                    mInputQueue.offer(data);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    if (Logger.LOG_ENABLE) {
                                        Logger.e(TAG, "drop audio,because encode long time");
                                    }
                                    if (null != mInputQueue) {
                                        mInputQueue.offer(mPackage);
                                    }
                                }

                                // Reads the packet as little-endian 16-bit samples into the whole
                                // of volumeArray.
                                ByteBuffer.wrap(mPackage)
                                        .order(ByteOrder.LITTLE_ENDIAN)
                                        .asShortBuffer().get(volumeArray);
                                // Zero energy gives -Infinity, which is skipped, so silence keeps
                                // the previous volume.
                                double volume = calculateVolume(volumeArray, audioLength / 2);
                                if (!Double.isInfinite(volume)) {
                                    currentVolume = (int) volume;
                                }
                            } else { //只是回收数据，并不需要音频的输入
                                if (null != mInputQueue) {
                                    mInputQueue.offer(mPackage);
                                }
                            }
                        }
                        // On a normal exit, releasing the recorder and nulling mAudioRecord is
                        // what lets unInit return.
                        if (mAudioRecord != null) {
                            mAudioRecord.stop();
                            mAudioRecord.release();
                            mAudioRecord = null;
                        }
                    } catch (Exception e) {
                        if (Logger.LOG_ENABLE) {
                            Logger.e(TAG, "drop audio,Exception");
                        }
                        doErrorCallBack(BaseInput.ERROR_AUDIO_INPUT_EXCEPTION, 0);
                        e.printStackTrace();
                    } finally {
                        // Also runs on the exception path; stop can throw if recording never
                        // started, so it is caught before release.
                        if (mAudioRecord != null) {
                            try {
                                mAudioRecord.stop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mAudioRecord.release();
                            mAudioRecord = null;
                        }
                    }
                    if (Logger.LOG_ENABLE) {
                        Logger.e(TAG, "drop audio,exit");
                    }
                    // Clearing both flags lets a later init start a new record thread.
                    isEncoding = false;
                    isRecording.set(false);
                }
            };
            recordThread.start();
        }
    }

    /**
     * Returns 10*log10(sum of squares / readSize). If every sample is 100 and readSize equals the
     * array length, the result is 10*log10(10000) = 40. The sum runs over the whole array.
     */
    private double calculateVolume(short[] buffer, int readSize) {
        double sum = 0;
        for (short aBuffer : buffer) {
            sum += Math.pow(aBuffer, 2);
        }
        double averageMeanSquare = sum / readSize;
        return Math.log10(averageMeanSquare) * 10;
    }

    /**
     * Bytes in one packet: samples per packet times bytes per sample, where any other format
     * counts as one byte.
     */
    private int getMinTargetBufferSize(int audioFormat, int sampleRate, int heartRate) {
        int bufferUnit = 1;
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_16BIT:
                bufferUnit = 2;
                break;
            case AudioFormat.ENCODING_PCM_8BIT:
                bufferUnit = 1;
                break;
        }
        return (sampleRate / heartRate) * bufferUnit;
    }
}
