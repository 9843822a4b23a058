/*
 * Round vote button with a 60-second cooldown for the school-star activity. setVoteMessage matches
 * the SchoolStarInfoCallBack signature. It stores uid, bean and participation, shows the button
 * grey with a spinning ring, and schedules one MSG_WHAT_PROGRESS message. When that message fires,
 * mVoteCount becomes 1 and the button turns active. A click while active restarts the same
 * cooldown and sends a signed POST vote. setLiveId must be called before votes can go out, and
 * reset clears the stored state.
 */
package com.bralefen.views.live;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alimon.lib.tabindiactorlib.util.DensityUtil;
import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.bralefen.base.BaseApplication;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.plugin.R;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.MD5FileUtil;
import com.lidroid.xutils.BaseBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class LiveSchoolStarVote extends RelativeLayout implements View.OnClickListener {

    private static final int MSG_WHAT_PROGRESS = 100;

    /**
     * 60 * 1000 = 60000 ms between a vote or a new setVoteMessage and the button becoming active.
     */
    private static final long DURATION = 60 * 1000;

    private ImageView mVoteImg;
    private ImageView mProgressImg;

    private Http mHttp = null;
    private String mLiveId = "";
    private String mUid;
    private LiveSchoolStarBean mLiveSchoolStarBean;

    private Animation mRotateAnimation = null;


    /**
     * 0 while waiting and 1 when a vote may be sent; onClick checks for exactly 1.
     */
    private int mVoteCount = 0;
    private boolean mIsPlayJoinActivity;

    public LiveSchoolStarVote(Context context) {
        super(context);
        initView(context);
    }

    public LiveSchoolStarVote(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveSchoolStarVote(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        // The parent's measured size is replaced by a fixed 70 dp square, converted to pixels,
        // whatever the layout params ask for.
        setMeasuredDimension(DensityUtil.dip2px(BaseApplication.getContext(),70),
                DensityUtil.dip2px(BaseApplication.getContext(),70));
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.layout_school_star_vote, this);
        mVoteImg = (ImageView) findViewById(R.id.img_school_star_vote);
        mProgressImg = (ImageView) findViewById(R.id.img_school_star_vote_progress);
        setVisibility(GONE);
        // Loaded once and reused each time setVoteWait starts the progress ring.
        mRotateAnimation = AnimationUtils.loadAnimation(context, R.anim.vote_rotate_anim);

        // Only the vote image listens, and onClick also checks for its id.
        mVoteImg.setOnClickListener(this);

    }

    /**
     * Only hides; uid, live id and bean are kept, unlike reset.
     */
    public void init() {
        setVisibility(GONE);
    }

    public void setLiveId(String liveId) {
        mLiveId = liveId;
    }

    public void reset() {
        setVisibility(GONE);
        mUid = "";
        mLiveId = "";
        mLiveSchoolStarBean = null;
        mIsPlayJoinActivity = false;
    }

    public void setVoteMessage(String uid, LiveSchoolStarBean liveSchoolStarBean, boolean isPlayJoinActivity) {
        mUid = uid;
        mLiveSchoolStarBean = liveSchoolStarBean;
        mIsPlayJoinActivity = isPlayJoinActivity;
        if (mIsPlayJoinActivity) {
            setVisibility(VISIBLE);
            setVoteWait();
            // Removing first keeps a single pending countdown, so a second call restarts the 60 s
            // instead of queuing two messages.
            mHandler.removeMessages(MSG_WHAT_PROGRESS);
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_PROGRESS,DURATION);
        } else {
            setVisibility(GONE);
        }
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_PROGRESS:
                    // Skips the state change once the hosting Activity is gone, so no views of a
                    // dead screen are touched.
                    if(isContextFinished()) return;
                    mVoteCount = 1;
                    setVoteReady();
                    break;
            }
        }
    };

    private void setVoteReady() {
        mVoteImg.setImageResource(R.drawable.ic_school_star_vote);
        mProgressImg.clearAnimation();
        mProgressImg.setVisibility(GONE);
    }

    private void setVoteWait() {
        mVoteCount = 0;
        mVoteImg.setImageResource(R.drawable.ic_school_star_vote_gray);
        mProgressImg.setVisibility(VISIBLE);
        mProgressImg.startAnimation(mRotateAnimation);
    }

    /**
     * Returns true for a null context, or for an Activity that is destroyed (API 17 and up) or
     * finishing (older). Any non-Activity context counts as alive.
     */
    private boolean isContextFinished(){
        Context mContext = getContext();

        if(mContext == null)
            return true;

        if (mContext instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return ((Activity) mContext).isDestroyed();
            } else {
                return ((Activity)mContext).isFinishing();
            }
        }else{
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // All three must hold: the click came from the vote image, the cooldown is over, and the
        // anchor takes part.
        if (v.getId() == R.id.img_school_star_vote && mVoteCount == 1 && mIsPlayJoinActivity) {
            // The cooldown restarts before the request, so a quick second tap sees mVoteCount 0
            // and is ignored.
            setVoteWait();
            mHandler.removeMessages(MSG_WHAT_PROGRESS);
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_PROGRESS, DURATION);
            beginVote();
        }
    }

    private void beginVote() {
        // If live id, uid, bean or t is missing, nothing is sent, though the cooldown has already
        // restarted.
        if (!TextUtils.isEmpty(mLiveId) && !TextUtils.isEmpty(mUid)
                && mLiveSchoolStarBean != null
                && !TextUtils.isEmpty(mLiveSchoolStarBean.t)) {
            if (mHttp == null) {
                mHttp = new Http();
            }
            List<HttpPair> params = new ArrayList<HttpPair>();
            params.add(new HttpPair("author",mUid));
            params.add(new HttpPair("liveid",mLiveId));
            params.add(new HttpPair("t",mLiveSchoolStarBean.t));
            params.add(new HttpPair("sign",generateVoteSign()));
            // The response is not used, so success or failure leaves the button state unchanged.
            mHttp.post(HttpConstant.ACTIVITY.SchoolStarVote,params,new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                    if (responseInfo != null && !TextUtils.isEmpty(responseInfo.data)) {
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                }
            });
        }

    }

    /**
     * MD5 of t, uid, live id, the logged-in user id and a fixed suffix, joined in that order with
     * no separators. It is called only after beginVote has checked that the bean and t are
     * present.
     */
    private String generateVoteSign() {
        return MD5FileUtil.getMD5String(mLiveSchoolStarBean.t + mUid + mLiveId + UserUtils.getUserId() + "SIGN_SALT_PLACEHOLDER");
    }
}
