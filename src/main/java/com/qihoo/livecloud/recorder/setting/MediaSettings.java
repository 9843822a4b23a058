/*
 * A mutable bean holding one capture session's video and audio parameters: the camera, raw input
 * format, source and encoded frame sizes, rotation, crop, bitrates, frame rate and PCM sampling
 * setup. Two comparison methods check whether another instance describes the same capture input,
 * one for video and one for audio. Both leave out encoder-side values such as bitrate. The
 * hardware-encoder preference is gated on the platform API level at the time it is set.
 */
package com.qihoo.livecloud.recorder.setting;

import android.hardware.Camera;
import android.os.Build;

/*
 * 音视频采集相关参数
 */
public class MediaSettings implements BaseSettings {
    // 与type对应，如果为录制界面，需传camera对象
    private Camera camera = null;
	// 输入类型见BaseSettings中INPUT_TYPE常量值
	private int type = -1;
	
	// 视频相关参数
	private int inputVideoFormat = EVideoCodecID.V_CODEC_ID_NV21;
	private int annexB = 0;
	/**
	 * The defaults give a landscape 1280x720 source and a portrait 360x640 codec size. The default
	 * 90-degree rotate turns one orientation into the other.
	 */
	private int sourceWidth = 1280;
	private int sourceHeight = 720;
	private int codecWidth = 360;
	private int codecHeight = 640;
	private int rotate = 90;
	private int cropMode = ECropMode.ECROP_CENTER_SCALE;
	/**
	 * The defaults work out to 600*1024 = 614400 average and 800*1024 = 819200 peak, so the peak
	 * starts above the average.
	 */
	private int avgBitrate = 600 * 1024;
	private int peekBitrate = 800 * 1024;
	private int fps = 15;
	
	// 音频相关参数
	private int inputAudioFormat = EAudioCodecID.A_CODEC_ID_PCM;
	private int outputAudioFormat = EAudioCodecID.A_CODEC_ID_AAC;
	private int sampleRate = 16000;
	/**
	 * 32*1024 = 32768 is the default target for the encoded output. The three fields below
	 * describe the raw PCM input: mono, 16000 samples per second, 16-bit depth.
	 */
	private int targetBitrate = 32 * 1024;
	private int channelConfig = 1;
	private int sampleDepth = 16;

	// 1 / 0 = ok / not
	private int useHwEncoderPriorly = 0;
    // A way to control video quality
    private int IDRInterval = 60;
    /**
     * Neither equals method compares actvityRotate or isFrontCamera, so changing them never makes
     * two settings count as different capture setups.
     */
    private int actvityRotate = 0;
    private boolean isFrontCamera = false;

    public int getActvityRotate() {
        return actvityRotate;
    }

    public void setActvityRotate(int actvityRotate) {
        this.actvityRotate = actvityRotate;
    }

    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    public void setFrontCamera(boolean isFrontCamera) {
        this.isFrontCamera = isFrontCamera;
    }

    public int getIDRInterval() {
        return IDRInterval;
    }

    public void setIDRInterval(int iDRInterval) {
        IDRInterval = iDRInterval;
    }

    /**
     * The camera is matched by reference, and both cameras must be non-null. Two settings without
     * a camera are never equal, even if every other field matches. cropMode, annexB and the
     * bitrates are not compared.
     */
    public boolean equalsVideoCapture(MediaSettings mediaSettings) {
         return mediaSettings != null && mediaSettings.getCamera() != null && camera != null && camera == mediaSettings.getCamera() && inputVideoFormat == mediaSettings.inputVideoFormat 
                 && sourceWidth == mediaSettings.sourceWidth && sourceHeight == mediaSettings.sourceHeight && codecWidth == mediaSettings.codecWidth 
                 && codecHeight == mediaSettings.codecHeight && rotate == mediaSettings.rotate 
                 && fps == mediaSettings.fps;
    }
    /**
     * Only the raw input side is compared, so outputAudioFormat and targetBitrate may differ and
     * this still returns true.
     */
    public boolean equalsAudioCapture(MediaSettings mediaSettings) {
        return mediaSettings != null && inputAudioFormat == mediaSettings.inputAudioFormat 
                && sampleRate == mediaSettings.sampleRate && channelConfig == mediaSettings.channelConfig 
                && sampleDepth == mediaSettings.sampleDepth;
    }
    
	public int getInputVideoFormat() {
		return inputVideoFormat;
	}

	public void setInputVideoFormat(int inputVideoFormat) {
		this.inputVideoFormat = inputVideoFormat;
	}

	public int getAnnexB() {
		return annexB;
	}

	public void setAnnexB(int annexB) {
		this.annexB = annexB;
	}

	public int getSourceWidth() {
		return sourceWidth;
	}

	public void setSourceWidth(int sourceWidth) {
		this.sourceWidth = sourceWidth;
	}

	public int getSourceHeight() {
		return sourceHeight;
	}

	public void setSourceHeight(int sourceHeight) {
		this.sourceHeight = sourceHeight;
	}

	public int getCodecWidth() {
		return codecWidth;
	}

	public void setCodecWidth(int codecWidth) {
		this.codecWidth = codecWidth;
	}

	public int getCodecHeight() {
		return codecHeight;
	}

	public void setCodecHeight(int codecHeight) {
		this.codecHeight = codecHeight;
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	public int getCropMode() {
		return cropMode;
	}

	public void setCropMode(int cropMode) {
		this.cropMode = cropMode;
	}

	public int getAvgBitrate() {
		return avgBitrate;
	}

	public void setAvgBitrate(int avgBitrate) {
		this.avgBitrate = avgBitrate;
	}

	public int getPeekBitrate() {
		return peekBitrate;
	}

	public void setPeekBitrate(int peekBitrate) {
		this.peekBitrate = peekBitrate;
	}

	public int getFps() {
		return fps;
	}

	public void setFps(int fps) {
		this.fps = fps;
	}

	public int getInputAudioFormat() {
		return inputAudioFormat;
	}

	public void setInputAudioFormat(int inputAudioFormat) {
		this.inputAudioFormat = inputAudioFormat;
	}

	public int getOutputAudioFormat() {
		return outputAudioFormat;
	}

	public void setOutputAudioFormat(int outputAudioFormat) {
		this.outputAudioFormat = outputAudioFormat;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getTargetBitrate() {
		return targetBitrate;
	}

	public void setTargetBitrate(int targetBitrate) {
		this.targetBitrate = targetBitrate;
	}

	public int getChannelConfig() {
		return channelConfig;
	}

	public void setChannelConfig(int channelConfig) {
		this.channelConfig = channelConfig;
	}

	public int getSampleDepth() {
		return sampleDepth;
	}

	public void setSampleDepth(int sampleDepth) {
		this.sampleDepth = sampleDepth;
	}
    public Camera getCamera() {
        return camera;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Stores 1 only when isOK is true and the API level is above 15, that is 16 or later. On older
	 * platforms a true argument still stores 0.
	 */
	public void setUseHwEncoderPriorly(boolean isOK) {
        if(isOK && Build.VERSION.SDK_INT > 15) {
            useHwEncoderPriorly = 1;
		} else {
		    useHwEncoderPriorly = 0;
		}
		
	}

    /**
     * Always 0 or 1, since the field starts at 0 and the setter writes only those two values.
     */
    public int getUseHwEncoderPriorly() {
        return useHwEncoderPriorly;
    }
}
