/*
 * A mutable bean of publishing-layer parameters: identity strings, transport protocol, retry and
 * timeout values, logging options, dispatch endpoint, stream naming and local-file output options.
 * Most accessors store and return values unchanged. getUri is the exception: when no uri has been
 * set, it returns a built-in endpoint chosen by the protocol.
 */
package com.qihoo.livecloud.recorder.setting;

import android.text.TextUtils;

/*
 * publish层参数
 */
public class PublishSettings implements BaseSettings {
    // 适用于上行
    public static final String URL_RTMP = "http://pub.example/livepub";
    // 适用于直播和连麦
    public static final String URL_RELAY = "http://relay.example/streamschedule";
	// partner id
	private String uid = "";
	// server id
	private String sid = "";
	// 0=tcp,1=udp,2=rtmp
	private int publishProtocol = ETransportProtocol.PROTOCOL_UNKNOWN;
	/**
	 * These ints have no initializer, so they start at 0. Nothing here checks their range or
	 * defines their units.
	 */
	private int max_retry;
	private int connect_timeout;
	private int send_timeout;
	private int auto_close;
	private int src_type;
	
	/**
	 * Intended to hold ELogLevel and ELogModule codes, but the setters accept any int. The 0
	 * defaults equal LOG_LEVEL_ALL and LOG_MOD_NONE.
	 */
	private int log_level;
	private int log_module;
	private String log_path = "/sdcard/demoapp/log";
	
	// dispatch layer
	private String uri = null;
	// rtmp相关
	private String app_name = "live_demo_push";
	private String r_sn = "rtmp_test_sn";


	private int version;
    private String mp4FileName = "";
    // 1 for true, 0 for false
    private int isOnlyToFile = 0;
	public int getVersion() {
		return version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getPublishProtocol() {
		return publishProtocol;
	}

	public void setPublishProtocol(int publishProtocol) {
		this.publishProtocol = publishProtocol;
	}

	public int getMax_retry() {
		return max_retry;
	}

	public void setMax_retry(int max_retry) {
		this.max_retry = max_retry;
	}

	public int getConnect_timeout() {
		return connect_timeout;
	}

	public void setConnect_timeout(int connect_timeout) {
		this.connect_timeout = connect_timeout;
	}

	public int getSend_timeout() {
		return send_timeout;
	}

	public void setSend_timeout(int send_timeout) {
		this.send_timeout = send_timeout;
	}

	public int getAuto_close() {
		return auto_close;
	}

	public void setAuto_close(int auto_close) {
		this.auto_close = auto_close;
	}

	public int getSrc_type() {
		return src_type;
	}

	public void setSrc_type(int src_type) {
		this.src_type = src_type;
	}
	
	public int getLog_level() {
		return log_level;
	}

	public void setLog_level(int log_level) {
		this.log_level = log_level;
	}

	public int getLog_module() {
		return log_module;
	}

	public void setLog_module(int log_module) {
		this.log_module = log_module;
	}

	public String getLog_path() {
		return log_path;
	}

	public void setLog_path(String log_path) {
		this.log_path = log_path;
	}

	/**
	 * A null or empty uri falls back by protocol. RTMP (2) gives URL_RTMP; any other value,
	 * including the initial -1, gives URL_RELAY. A non-empty uri is returned unchanged.
	 */
	public String getUri() {
	    if(TextUtils.isEmpty(uri)) {
		    return publishProtocol == ETransportProtocol.PROTOCOL_RTMP ? URL_RTMP : URL_RELAY;
		}
	    return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getR_sn() {
		return r_sn;
	}

	public void setR_sn(String r_sn) {
		this.r_sn = r_sn;
	}
    public String getMp4FileName() {
        return mp4FileName;
    }

    public void setMp4FileName(String mp4FileName) {
        this.mp4FileName = mp4FileName;
    }

    public int getOnlyToFile() {
        return isOnlyToFile;
    }

    public void setOnlyToFile(int isOnlyToFile) {
        this.isOnlyToFile = isOnlyToFile;
    }

}
