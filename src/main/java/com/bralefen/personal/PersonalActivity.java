/*
 * Shows a user's profile page: takes the user id, and possibly a full user object, from the
 * intent, draws what it has, then asks the server for fresh data and draws again. setUserView is
 * the one place that fills the views, so it runs once at start and again on each successful
 * answer.
 */
package com.bralefen.personal;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.http.adapter.HttpCallBack;
import com.bralefen.base.BaseActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.plugin.R;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人主页：extra "user_bean"（AuchorBean）或 "userid"（String），从服务器取用户资料显示
 */
public class PersonalActivity extends BaseActivity {
    public static final String EXTRA_USER_BEAN = "user_bean";
    public static final String EXTRA_USER_ID = "userid";

    private TopBarView mTopBarView;
    private ImageView mHeaderImg;
    private TextView mNicknameTv;
    private TextView mUidTv;
    private TextView mSignatureTv;
    private TextView mLocationTv;
    private TextView mFocusNumTv;
    private TextView mFansNumTv;

    private String mUid;
    private AuchorBean mUserBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        mTopBarView = (TopBarView) findViewById(R.id.personal_top_bar);
        mHeaderImg = (ImageView) findViewById(R.id.personal_header_img);
        mNicknameTv = (TextView) findViewById(R.id.personal_nickname_tv);
        mUidTv = (TextView) findViewById(R.id.personal_uid_tv);
        mSignatureTv = (TextView) findViewById(R.id.personal_signature_tv);
        mLocationTv = (TextView) findViewById(R.id.personal_location_tv);
        mFocusNumTv = (TextView) findViewById(R.id.personal_focus_num_tv);
        mFansNumTv = (TextView) findViewById(R.id.personal_fans_num_tv);

        // A passed user with an empty nickname counts as incomplete: only its uid is kept, and the
        // views stay unfilled until the server answers.
        AuchorBean bean = getIntent().getParcelableExtra(EXTRA_USER_BEAN);
        if (bean != null) {
            mUid = bean.getUid();
            if (!TextUtils.isEmpty(bean.nickname)) {
                mUserBean = bean;
            }
        } else {
            mUid = getIntent().getStringExtra(EXTRA_USER_ID);
        }
        // Without a uid the page closes before any request is sent.
        if (TextUtils.isEmpty(mUid)) {
            finish();
            return;
        }
        mUidTv.setText("花椒号：" + mUid);
        setUserView();
        requestUser();
    }

    private void requestUser() {
        UserUtils.getInstance().getUser(mUid, new HttpCallBack<AuchorBean>(AuchorBean.class) {
            @Override
            public void onSuccess(ResponseInfo<AuchorBean> responseInfo) {
                // Nothing is drawn once the page is destroyed, and a null result keeps whatever is
                // already shown.
                if (isDestroy || responseInfo.result == null) {
                    return;
                }
                mUserBean = responseInfo.result;
                setUserView();
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                if (isDestroy) {
                    return;
                }
                // Shows the failure's message when there is one, else a fixed fallback text.
                ToastUtils.showToast(PersonalActivity.this, TextUtils.isEmpty(msg) ? "获取用户信息失败" : msg);
            }
        });
    }

    private void setUserView() {
        // Nothing to draw until a complete user is known.
        if (mUserBean == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(mUserBean.avatar_l, mHeaderImg, BitmapUtils.getHeaderImageOptions());
        mTopBarView.mCenter.setText(mUserBean.nickname);
        mNicknameTv.setText(mUserBean.getVerifiedName());
        String signature = mUserBean.getVerifiedDes();
        // When the verified description is empty, a signature text kept in preferences is shown
        // instead.
        mSignatureTv.setText(TextUtils.isEmpty(signature) ? PreferenceManager.getMiniCardSignature() : signature);
        // An empty location hides the row instead of leaving a blank line.
        if (TextUtils.isEmpty(mUserBean.location)) {
            mLocationTv.setVisibility(View.GONE);
        } else {
            mLocationTv.setVisibility(View.VISIBLE);
            mLocationTv.setText(mUserBean.location);
        }
        // Counts go as strings into format resources parsed as HTML, so the resource text can
        // style them; e.g. followings 12 fills the placeholder with 12.
        mFocusNumTv.setText(Html.fromHtml(getString(R.string.user_profile_focus_num, String.valueOf(mUserBean.followings))));
        mFansNumTv.setText(Html.fromHtml(getString(R.string.user_profile_fans_num, String.valueOf(mUserBean.followers))));
    }
}
