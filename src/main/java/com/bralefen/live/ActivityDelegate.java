/*
 * Forwards UI requests to a LiveActivity bound at runtime, so callers can hold this object before
 * the activity exists. With nothing bound, void calls do nothing and queries return false or an
 * empty string. Each method checks the single shared reference before delegating, so binding or
 * unbinding takes effect on the next call.
 */
package com.bralefen.live;

import android.widget.Button;

//把调用转发给绑定的LiveActivity，未绑定时返回默认值
public final class ActivityDelegate {
    /**
     * Null until SetLiveActivity is called, so calls made before binding, or after binding null,
     * are dropped rather than failing.
     */
    private LiveActivity m_liveactivity = null;

    /**
     * Accepts Object and casts it: a non-null argument that is not a LiveActivity throws
     * ClassCastException, while null clears the binding.
     */
    public void SetLiveActivity(Object liveactivity) {
        m_liveactivity = (LiveActivity) liveactivity;
    }

    /**
     * Both camera queries answer false when unbound, so a false result can also mean that no
     * activity is attached.
     */
    public boolean HasFrontCamera() {
        return (m_liveactivity != null) ? m_liveactivity.HasFrontCamera() : false;
    }

    public boolean IsUseFrontCamera() {
        return (m_liveactivity != null) ? m_liveactivity.IsUseFrontCamera() : false;
    }

    public void onSeekFilter(float dst_value) {
        if (m_liveactivity != null) {
            m_liveactivity.onSeekFilter(dst_value);
        }
    }
    
    public void onClickMeiyan(int n_dst_value) {
        if (m_liveactivity != null) {
            m_liveactivity.onClickMeiyan(n_dst_value);
        }
    }


    public void resetPublishSetting() {
        if (m_liveactivity != null) {
            m_liveactivity.resetPublishSetting();
        }
    }

    public void OnClickSwitchInFragLive(Button btn_flash) {
        if (m_liveactivity != null) {
            m_liveactivity.OnClickSwitchInFragLive(btn_flash);
        }
    }

    public void OnClickFlashInFragLive(Button btn_flash) {
        if (m_liveactivity != null) {
            m_liveactivity.OnClickFlashInFragLive(btn_flash);
        }
    }

    public void showConfirmQuit() {
        if (m_liveactivity != null) {
            m_liveactivity.showConfirmQuit();
        }
    }

    public void OnClickMuteInFragLive(Button btn_mute) {
        if (m_liveactivity != null) {
            m_liveactivity.OnClickMuteInFragLive(btn_mute);
        }
    }

    public void OnClickMusicFragLiveControl(Button btn_music) {
        if (m_liveactivity != null) {
            m_liveactivity.OnClickMusicFragLiveControl(btn_music);
        }
    }

    /**
     * The string getters return an empty string instead of null when unbound, so callers can use
     * the result without a null check.
     */
    public String GetCoverURL() {
        if (m_liveactivity != null) {
            return m_liveactivity.GetCoverURL();
        } else {
            return "";
        }
    }

    public void TakeOneShot() {
        if (m_liveactivity != null) {
            m_liveactivity.TakeOneShot();
        }
    }

    public String GetTitle() {
        if (m_liveactivity != null) {
            return m_liveactivity.GetTitle();
        } else {
            return "";
        }
    }

    public void SetTitle(String str_title) {
        if (m_liveactivity != null) {
            m_liveactivity.SetTitle(str_title);
        }
    }

    public void EndLiveEnterAdminFrag() {
        if (m_liveactivity != null) {
            m_liveactivity.EndLiveEnterAdminFrag();
        }
    }

    public String GetShotCoverPath() {
        if (m_liveactivity != null) {
            return m_liveactivity.GetShotCoverPath();
        } else {
            return "";
        }
    }

    public void EndLiveEnterSumView() {
        if (m_liveactivity != null) {
            m_liveactivity.EndLiveEnterSumView();
        }
    }
}
