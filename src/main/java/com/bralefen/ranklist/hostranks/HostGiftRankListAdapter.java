/*
 * Binds RankGiftItemBean rows into the two holder kinds the base adapter supplies: the top
 * entries, which get a medal image, and the normal entries, which get a numeric rank. Both kinds
 * share the same binding steps: a tap opens the row's user through clickItemView, followed by
 * level, score, avatar with verification badge, and a trimmed display name capped at 135dp wide.
 * The arrow and follow icons are hidden on every bind.
 */
package com.bralefen.ranklist.hostranks;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.plugin.R;
import com.bralefen.ranklist.bean.RankGiftItemBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HostGiftRankListAdapter extends BaseHostRankListAdapter<RankGiftItemBean> {

    public HostGiftRankListAdapter(Context context, List<RankGiftItemBean> list, String title) {
        super(context, list, title);
    }

    /**
     * Binds a top-three row. The tap listener reads bean.user when tapped, so it picks up the bean
     * bound at that moment.
     */
    @Override
    public void updateTopItem(final RankGiftItemBean bean, TopItemHolder mTopItemHolder, int position) {
        mTopItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null && bean.user != null) {
                    clickItemView(bean.user.uid);
                }
            }
        });
        AuchorBean user = bean.user;
        mTopItemHolder.levelView.setLevel(user.level, user.isOfficial());
        // Positions 0, 1 and 2 get the first, second and third medal images; any other position
        // leaves the image as it was.
        if (position == 0) {
            mTopItemHolder.rankNumIv.setImageResource(R.drawable.rank_top1_num_icon);
        } else if (position == 1) {
            mTopItemHolder.rankNumIv.setImageResource(R.drawable.rank_top2_num_icon);
        } else if (position == 2) {
            mTopItemHolder.rankNumIv.setImageResource(R.drawable.rank_top3_num_icon);
        }
        // The score is shown as its plain decimal value, with no formatting or unit.
        mTopItemHolder.scoreTv.setText(String.valueOf(bean.score));
        ImageLoader.getInstance().displayImage(user.avatar, mTopItemHolder.headerRiv, BitmapUtils.getHeaderImageOptions());
        mTopItemHolder.headerRiv.setVerified(user.getVerifiedType(), user.level, true, false);
        mTopItemHolder.nameTv.setText(user.getVerifiedName().trim());
        // The 135dp cap is converted to pixels for the current screen density before it is
        // applied.
        mTopItemHolder.nameTv.setMaxWidth(DisplayUtils.dip2px(135));

        // Both icons are hidden on every bind so that recycled holders never keep an icon from a
        // previous row.
        mTopItemHolder.arrowIv.setVisibility(View.GONE);
        mTopItemHolder.focusIv.setVisibility(View.GONE);
        if (mTopItemHolder.arrowIv.getVisibility() != View.GONE) {
            if (!bean.isFollowed) {
                mTopItemHolder.focusIv.setVisibility(View.VISIBLE);
                mTopItemHolder.focusIv.setEnabled(true);
            } else {
                mTopItemHolder.focusIv.setVisibility(View.GONE);
                mTopItemHolder.focusIv.setEnabled(false);
            }
            if (TextUtils.equals(UserUtils.getUserId(), bean.uid)) {
                mTopItemHolder.focusIv.setVisibility(View.GONE);
                mTopItemHolder.focusIv.setEnabled(false);
            }

            mTopItemHolder.focusIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickFollow(v, bean.uid, bean.isFollowed);
                }
            });

        }
    }

    @Override
    public void updateNormalItem(final RankGiftItemBean bean, NormalItemHolder mNormalItemHolder, int position) {
        mNormalItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItemView(bean.user.uid);
            }
        });
        AuchorBean user = bean.user;
        mNormalItemHolder.levelView.setLevel(user.level, user.isOfficial());
        // The rank shown is position + 1, so position 3 displays "4".
        mNormalItemHolder.rankNumTv.setText(String.valueOf(position + 1));
        mNormalItemHolder.scoreTv.setText(String.valueOf(bean.score));
        ImageLoader.getInstance().displayImage(user.avatar, mNormalItemHolder.headerRiv, BitmapUtils.getHeaderImageOptions());
        mNormalItemHolder.headerRiv.setVerified(user.getVerifiedType(), user.level, true, false);
        mNormalItemHolder.nameTv.setText(user.getVerifiedName().trim());
        mNormalItemHolder.nameTv.setMaxWidth(DisplayUtils.dip2px(135));

        mNormalItemHolder.arrowIv.setVisibility(View.GONE);
        mNormalItemHolder.focusIv.setVisibility(View.GONE);
        if (mNormalItemHolder.arrowIv.getVisibility() != View.GONE) {
            if (!bean.isFollowed) {
                mNormalItemHolder.focusIv.setVisibility(View.VISIBLE);
                mNormalItemHolder.focusIv.setEnabled(true);
            } else {
                mNormalItemHolder.focusIv.setVisibility(View.GONE);
                mNormalItemHolder.focusIv.setEnabled(false);
            }
            if (TextUtils.equals(UserUtils.getUserId(), bean.uid)) {
                mNormalItemHolder.focusIv.setVisibility(View.GONE);
                mNormalItemHolder.focusIv.setEnabled(false);
            }
            mNormalItemHolder.focusIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickFollow(v, bean.uid, bean.isFollowed);
                }
            });

        }
    }
}
