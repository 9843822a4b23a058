/*
 * Fills the list's row holders from a RankDurationItemBean. updateTopItem handles the first three
 * positions with a medal image chosen by position, and updateNormalItem shows the position plus
 * one as text. Both bind the same row click to the user's uid, plus level, avatar, verified name
 * and a duration text derived from the score.
 */
package com.bralefen.ranklist.hostranks;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.plugin.R;
import com.bralefen.ranklist.bean.RankDurationItemBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 榜单列表adapter
 *
 */
public class HostDurationRankListAdapter extends BaseHostRankListAdapter<RankDurationItemBean> {


    public HostDurationRankListAdapter(Context context, List<RankDurationItemBean> mList, String pcodeStr) {
        super(context, mList, pcodeStr);
    }

    @Override
    public void updateTopItem(final RankDurationItemBean bean, TopItemHolder mTopItemHolder, int position) {  // 前三

        // The click listener is set again on every bind because holders are reused across rows; it
        // also guards against a missing bean or userinfo.
        mTopItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null && bean.userinfo != null) {
                    clickItemView(bean.userinfo.uid);
                }
            }
        });
        final AuchorBean user = bean.userinfo;
        mTopItemHolder.levelView.setLevel(user.level, user.isOfficial());
        // Only positions 0, 1 and 2 set an image; any other position leaves the view's previous
        // image untouched.
        if (position == 0) { // 第一名
            mTopItemHolder.rankNumIv.setImageResource(R.drawable.rank_top1_num_icon);
        } else if (position == 1) {  // 第二名
            mTopItemHolder.rankNumIv.setImageResource(R.drawable.rank_top2_num_icon);
        } else if (position == 2) { // 第三名
            mTopItemHolder.rankNumIv.setImageResource(R.drawable.rank_top3_num_icon);
        }

        try {
            // The score string is integer-divided by 1000 before formatting, so "3600000" becomes
            // 3600. A null or non-numeric score throws, the exception is swallowed, and the text
            // view keeps its previous text.
            long score = Long.parseLong(bean.score) / 1000;
            mTopItemHolder.scoreTv.setText(TimeUtils.getCountDownYMDHMTime(score));
        } catch (Exception e) {
        }
        // The top rows load the avatar with the header image options; the normal rows use the
        // loader's default options.
        ImageLoader.getInstance().displayImage(user.avatar, mTopItemHolder.headerRiv, BitmapUtils.getHeaderImageOptions());

        mTopItemHolder.headerRiv.setVerified(user.getVerifiedType(), user.level, true, false);
        mTopItemHolder.nameTv.setText(user.getVerifiedName().trim());
        // The maximum name width is 135 dp converted to pixels.
        mTopItemHolder.nameTv.setMaxWidth(DisplayUtils.dip2px(135));
        // Both icons are hidden first; the follow-button setup below runs only when arrowIv is not
        // GONE.
        mTopItemHolder.arrowIv.setVisibility(View.GONE);
        mTopItemHolder.focusIv.setVisibility(View.GONE);
        if (mTopItemHolder.arrowIv.getVisibility() != View.GONE) {
            // An unfollowed user gets a visible, enabled follow icon, and a followed one gets it
            // hidden and disabled. The check below then hides it anyway when the row is the
            // current user.
            if (!user.followed) {
                mTopItemHolder.focusIv.setVisibility(View.VISIBLE);
                mTopItemHolder.focusIv.setEnabled(true);
            } else {
                mTopItemHolder.focusIv.setVisibility(View.GONE);
                mTopItemHolder.focusIv.setEnabled(false);
            }
            if (TextUtils.equals(UserUtils.getUserId(), user.uid)) {  //是自己 不让关注
                mTopItemHolder.focusIv.setVisibility(View.GONE);
                mTopItemHolder.focusIv.setEnabled(false);
            }
            mTopItemHolder.focusIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // user.followed is read when the tap happens, so a change already written into
                    // the bean is passed on.
                    clickFollow(v, user.uid, user.followed);
                }
            });
        }
    }



    @Override
    public void updateNormalItem(final RankDurationItemBean bean, NormalItemHolder mNormalItemHolder, int position) {// 其他排名

        mNormalItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null && bean.userinfo != null) {
                    clickItemView(bean.userinfo.uid);
                }
            }
        });
        final AuchorBean user = bean.userinfo;
        mNormalItemHolder.levelView.setLevel(user.level, user.isOfficial());
        // The rank text is one-based, so position 3 shows "4".
        mNormalItemHolder.rankNumTv.setText(String.valueOf(position + 1));
        try {
            // Same score conversion as the top rows, e.g. "90000" becomes 90. A parse failure
            // leaves the previous text.
            long score = Long.parseLong(bean.score) / 1000;
            mNormalItemHolder.scoreTv.setText(TimeUtils.getCountDownYMDHMTime(score));
        } catch (Exception e) {
        }
        ImageLoader.getInstance().displayImage(user.avatar, mNormalItemHolder.headerRiv);
        mNormalItemHolder.headerRiv.setVerified(user.getVerifiedType(), user.level, true, false);
        mNormalItemHolder.nameTv.setText(user.getVerifiedName().trim());
        mNormalItemHolder.nameTv.setMaxWidth(DisplayUtils.dip2px(135));
        mNormalItemHolder.arrowIv.setVisibility(View.GONE);
        mNormalItemHolder.focusIv.setVisibility(View.GONE);
        if (mNormalItemHolder.arrowIv.getVisibility() != View.GONE) {
            if (!user.followed) {
                mNormalItemHolder.focusIv.setVisibility(View.VISIBLE);
                mNormalItemHolder.focusIv.setEnabled(true);
            } else {
                mNormalItemHolder.focusIv.setVisibility(View.GONE);
                mNormalItemHolder.focusIv.setEnabled(false);
            }
            if (TextUtils.equals(UserUtils.getUserId(), user.uid)) {  //是自己 不让关注
                mNormalItemHolder.focusIv.setVisibility(View.GONE);
                mNormalItemHolder.focusIv.setEnabled(false);
            }
            mNormalItemHolder.focusIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickFollow(v, user.uid, user.followed);
                }
            });
        }
    }


}
