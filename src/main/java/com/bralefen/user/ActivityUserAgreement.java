/*
 * Opens the user agreement page from the H5 host in the shared in-app web page and keeps the top
 * bar title fixed.
 */
package com.bralefen.user;

import android.os.Bundle;

import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.plugin.R;
import com.bralefen.utils.StringUtils;

/**
 * 用户协议页面（注册、验证码登录页打开），H5 页面在 H5 服务器下
 */
public class ActivityUserAgreement extends ActivityH5Inner {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which must already have set up mTopBarView.
        mTopBarView.mCenter.setText(R.string.screens_user_agreement_title);
    }

    @Override
    protected String getUrl() {
        return StringUtils.H5_HOST + "/user/agreement";
    }

    @Override
    protected void setPageTitle(String title) {
        // 标题固定为“用户协议”
    }
}
