/*
 * Badge that shows a school-star vote total for one anchor uid and is visible only when the server
 * says that anchor takes part. init(uid) sends a GET only when the uid changes. The response
 * decides visibility and is passed on through SchoolStarInfoCallBack, which lets another view
 * learn the outcome. setTotalVoteCount only lets the shown number grow. reset clears uid, bean,
 * count and callback, so the next init fetches again.
 */
package com.bralefen.views.live;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.plugin.R;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class LiveSchoolStarCount extends LinearLayout {


    private TextView mCountTv;

    private String mUid;
    
    private Http mHttp;


    private LiveSchoolStarBean mLiveSchoolStarBean;

    private long mTotalVoteCount = 0;


    public LiveSchoolStarCount(Context context) {
        super(context);
        initView(context);
    }

    public LiveSchoolStarCount(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveSchoolStarCount(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.ic_activity_school_star_count_bg);
        View.inflate(context, R.layout.layout_school_star_activity, this);
        mCountTv = (TextView) findViewById(R.id.tv_star_count);
        // Stays hidden until checkIsSchoolStarPlay confirms participation.
        setVisibility(View.GONE);

        // An empty listener still makes the view clickable, so taps on the badge are consumed here
        // instead of reaching views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    public void init(String uid) {
        // TextUtils.equals treats two nulls as equal, so a repeated call with the same uid, or
        // null after null, sends no request.
        if (!TextUtils.equals(mUid, uid)) {
            mUid = uid;
            checkIsSchoolStarPlay();
        }

    }

    public void setTotalVoteCount(long voteCount) {
        // Lower values are ignored: an update of 120 arriving after 150 leaves 150 on screen,
        // while an equal value just rewrites the text.
        if (voteCount >= mTotalVoteCount) {
            mTotalVoteCount = voteCount;
            mCountTv.setText(String.valueOf(mTotalVoteCount));
        }
    }

    public void reset() {
        // Set to an empty string rather than null, so a later init(null) still counts as a change
        // and fetches.
        mUid = "";
        mLiveSchoolStarBean = null;
        mCountTv.setText("0");
        mTotalVoteCount = 0;
        // The callback is dropped as well, so the owner must call setSchoolStarInfoCallBack again
        // after reset.
        mSchoolStarInfoCallBack = null;
        setVisibility(GONE);
    }

    private void checkIsSchoolStarPlay() {
        if (mHttp == null) {
            mHttp = new Http();
        }
        List<HttpPair> params = new ArrayList<HttpPair>();
        params.add(new HttpPair("auchor", mUid));

        LivingLog.d("ywl", "mUid=" + (mUid == null ? "null" : mUid));
        mHttp.get(HttpConstant.ACTIVITY.SchoolStarIsPlayer, params, new HttpCallBack<LiveSchoolStarBean>(LiveSchoolStarBean.class) {
            @Override
            public void onSuccess(ResponseInfo<LiveSchoolStarBean> responseInfo) {

                if (responseInfo != null && responseInfo.result != null) {
                    mLiveSchoolStarBean = responseInfo.result;
                    LivingLog.d("ywl", mLiveSchoolStarBean.toString());
                    // Only a true result shows the badge. A null response, a null body or a false
                    // result all fall through to onFailure with errno -1, so every outcome reaches
                    // the callback.
                    if (mLiveSchoolStarBean.result) {
                        setVisibility(VISIBLE);
                        if (mSchoolStarInfoCallBack !=null) {
                            mSchoolStarInfoCallBack.info(mUid, mLiveSchoolStarBean, true);
                        }
                        return;
                    }
                }
                onFailure(null, null, -1);
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                setVisibility(GONE);
                if (mSchoolStarInfoCallBack !=null) {
                    // The bean passed here may be the one from a false response or whatever the
                    // field held before this request.
                    mSchoolStarInfoCallBack.info(mUid,mLiveSchoolStarBean, false);
                }
            }
        });
    }


    public interface SchoolStarInfoCallBack{

        /**
         * isPlayJoinActivity is true only when the server marked the uid as a participant.
         */
        void info(String uid, LiveSchoolStarBean liveSchoolStarBean, boolean isPlayJoinActivity);

    }

    private SchoolStarInfoCallBack mSchoolStarInfoCallBack ;


    public void setSchoolStarInfoCallBack(SchoolStarInfoCallBack schoolStarInfoCallBack) {
        mSchoolStarInfoCallBack = schoolStarInfoCallBack;
    }
}
