/*
 * Sets up a LiveCloudRecorder publishing session and reports its outcome to the caller's Handler.
 * On the first call for an instance, InitSession resets the library, builds a LiveCloudConfig,
 * starts stats, creates a session from GetPublishSetting and installs a callback; every call then
 * prepares the recorder. The callback stores the session serial and posts GET_CODE, or posts
 * GET_CODE_FAIL when the tracked session reports state 5. Callers read the id and serial through
 * GetSessionID and GetSessionSN once those messages arrive.
 */
package com.bralefen.main.prepare;

import android.content.Context;
import android.os.Handler;

import com.bralefen.env.AppEnv;
import com.bralefen.network.HttpUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.qihoo.livecloud.LiveCloudRecorder;
import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.setting.BaseSettings;
import com.qihoo.livecloud.recorder.setting.PublishSettings;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.Stats;

import java.util.Random;

public class CreateRecorderSession {
    public static final String TAG = CreateRecorderSession.class.getSimpleName();
    LiveCloudRecorder m_media_recorder  = null;
    /**
     * Stays 0 until createSession returns; recorderState compares incoming session ids against it.
     */
    int m_s_id = 0;
    /**
     * Empty until snCallback delivers a serial.
     */
    String m_s_sn = "";
    LiveCloudConfig mLiveCloudConfig = null;
    Handler m_handler = null;
    public CreateRecorderSession(Handler handler)
    {
        m_handler = handler;
    }

    private PublishSettings GetPublishSetting()
    {
        PublishSettings ps = new PublishSettings();
        ps.setUid(UserUtils.getUserId());
        ps.setVersion(AppEnv.getVersionCode() );
        ps.setPublishProtocol( BaseSettings.ETransportProtocol.PROTOCOL_UDP );
        ps.setApp_name( "live_bralefen_v2" );
        ps.setMax_retry(3);
        ps.setConnect_timeout(0);
        ps.setSend_timeout(0);
        ps.setAuto_close(0);
        ps.setSrc_type( 1001 );
        ps.setLog_level(BaseSettings.ELogLevel.LOG_LEVEL_NONE);
        ps.setLog_module(BaseSettings.ELogModule.LOG_MOD_NONE);
        ps.setLog_path("");
        // The sid is set only when a config exists; InitSession builds the config first, so the
        // session sid matches the one passed to Stats.
        if ( mLiveCloudConfig != null )
            ps.setSid(mLiveCloudConfig.getSid());
        return ps;
    }

    public LiveCloudRecorder InitSession(Context c)
    {
        m_media_recorder  = LiveCloudRecorder.staticCreate();
        // mLiveCloudConfig doubles as a first-run flag: later calls skip the reset, config and
        // session creation, and keep the existing m_s_id and callback.
        if ( mLiveCloudConfig == null ) {
            LiveCloudRecorder.unInit();
            LiveCloudRecorder.init();
            mLiveCloudConfig = getConfig(c);
            m_media_recorder.setConfig(mLiveCloudConfig);
            Stats.userStart(mLiveCloudConfig.getSid(), mLiveCloudConfig.getUid(), mLiveCloudConfig.getBid(),
                            mLiveCloudConfig.getCid(), mLiveCloudConfig.getVer(), mLiveCloudConfig.getOs(),
                            mLiveCloudConfig.getNet(), mLiveCloudConfig.getMid(), mLiveCloudConfig.getRid());
            // This must follow getConfig, because GetPublishSetting reads the sid from
            // mLiveCloudConfig.
            m_s_id = m_media_recorder.createSession(GetPublishSetting());
            m_media_recorder.setCallBack(new RecorderCallBack() {
                @Override
                public void recorderState(int sessionID, int isOpen, int errorCode) {
                    LivingLog.v(TAG,"recorderState");
                    // Events for any other session id are ignored.
                    if ( sessionID != m_s_id )
                        return;
                    // 5: 会话已关闭
                    if ( isOpen == 5 )
                    {
                        if ( m_handler != null )
                            m_handler.sendEmptyMessage(GET_CODE_FAIL);
                    }
                }
                @Override
                public void snCallback(int sessionID, String sn) {
                    // The serial is stored before the message is posted, so a handler calling
                    // GetSessionSN sees it.
                    m_s_sn = sn;
                    LivingLog.v(TAG,"snCallback");
                    if ( m_handler != null )
                        m_handler.sendEmptyMessage(GET_CODE);
                }
            });
        }
        // prepare runs on every call, including calls that skip the setup block.
        m_media_recorder.prepare();
        return m_media_recorder;
    }

    public int GetSessionID()
    {
        return m_s_id;
    }

    public String GetSessionSN()
    {
        return m_s_sn;
    }

    /**
     * Message what-codes posted to m_handler: GET_CODE after a serial arrives, GET_CODE_FAIL when
     * the session closes.
     */
    public static final int GET_CODE = 0xB;
    public static final int GET_CODE_FAIL = 0xC;
    LiveCloudConfig getConfig(Context c) {
        LiveCloudConfig config = new LiveCloudConfig();
        config.setCid( "live_bralefen_v2" );
        config.setUid( UserUtils.getUserId() );
        config.setVer( AppEnv.getVersionName() );
        config.setBid( "bralefen" );
        // The sid is "record_" plus the MD5 of the current millis concatenated with a random int,
        // so each built config gets its own sid.
        String sid = "record_"+ MD5.encryptMD5( String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
        config.setSid(sid);
        config.setMid( Utils.getDeviceId() );
        config.setNet( HttpUtils.getNetWorkTypeToString(c));
        config.setRid( "" );
        return config;
    }
}
