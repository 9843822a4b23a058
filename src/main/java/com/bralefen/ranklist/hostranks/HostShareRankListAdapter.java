/*
 * Binds RankShareItemBean rows into the base adapter's top-item and normal-item holders. Both
 * kinds of row open the user through clickItemView when tapped and show the user's level, the
 * share count num, the avatar with its verified badge, and the trimmed verified name capped at
 * 135dp wide. Top rows show rank images for positions 0 to 2, while normal rows show the rank as
 * the number position + 1. The arrow and follow icons are hidden in both kinds of row.
 */
package com.bralefen.ranklist.hostranks;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.plugin.R;
import com.bralefen.ranklist.bean.RankShareItemBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 主播-分享排行榜
 *
 */

public class HostShareRankListAdapter extends BaseHostRankListAdapter<RankShareItemBean> {

    /**
     * unitStr is passed to the base class; the fragment passes "次".
     */
    public HostShareRankListAdapter(Context context, List<RankShareItemBean> list, String unitStr) {
        super(context, list, unitStr);
    }

    @Override
    public void updateTopItem(final RankShareItemBean bean, BaseHostRankListAdapter.TopItemHolder mTopItemHolder, int position) {
        // The uid is read when the row is tapped, not when it is bound, and is handed to the base
        // class's clickItemView.
        mTopItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null && bean.userInfo != null) {
                    clickItemView(bean.userInfo.uid);
                }
            }
        });
        final AuchorBean user = bean.userInfo;
        // If setLevel throws, the exception is printed and binding continues.
        try {
            mTopItemHolder.levelView.setLevel(user.level, user.isOfficial());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Positions 0, 1 and 2 map to the first, second and third rank images; any other position
        // leaves rankNumIv unchanged.
        if (position == 0) {
            mTopItemHolder.rankNumIv.setImageResource(R.drawable.rank_top1_num_icon);
        } else if (position == 1) {
            mTopItemHolder.rankNumIv.setImageResource(R.drawable.rank_top2_num_icon);
        } else if (position == 2) {
            mTopItemHolder.rankNumIv.setImageResource(R.drawable.rank_top3_num_icon);
        }
        // The count is shown as plain decimal text, for example 128 becomes "128".
        mTopItemHolder.scoreTv.setText(String.valueOf(bean.num));
        ImageLoader.getInstance().displayImage(user.avatar, mTopItemHolder.headerRiv, BitmapUtils.getHeaderImageOptions());
        mTopItemHolder.headerRiv.setVerified(user.getVerifiedType(), user.level, true, false);

        // The name is trimmed and its width is capped at 135dp, converted to pixels.
        mTopItemHolder.nameTv.setText(user.getVerifiedName().trim());
        mTopItemHolder.nameTv.setMaxWidth(DisplayUtils.dip2px(135));
        mTopItemHolder.arrowIv.setVisibility(View.GONE);

        mTopItemHolder.focusIv.setVisibility(View.GONE);
        if (mTopItemHolder.arrowIv.getVisibility() != View.GONE) {
            if (!user.followed) {
                mTopItemHolder.focusIv.setVisibility(View.VISIBLE);
                mTopItemHolder.focusIv.setEnabled(true);
            } else {
                mTopItemHolder.focusIv.setVisibility(View.GONE);
                mTopItemHolder.focusIv.setEnabled(false);
            }
            if (TextUtils.equals(UserUtils.getUserId(), user.uid)) {
                mTopItemHolder.focusIv.setVisibility(View.VISIBLE);
                mTopItemHolder.focusIv.setEnabled(false);
            }

            mTopItemHolder.focusIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickFollow(v, user.uid, user.followed);
                }
            });
        }
    }

    @Override
    public void updateNormalItem(final RankShareItemBean bean, BaseHostRankListAdapter.NormalItemHolder mNormalItemHolder, int position) {
        // Same tap behavior as the top rows: the uid is read at tap time and passed to
        // clickItemView.
        mNormalItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null && bean.userInfo != null) {
                    clickItemView(bean.userInfo.uid);
                }
            }
        });
        final AuchorBean user = bean.userInfo;
        // Unlike in updateTopItem, setLevel is not wrapped here, so an exception it throws stops
        // the binding of this row.
        mNormalItemHolder.levelView.setLevel(user.level, user.isOfficial());
        // The rank is one-based: position 5 shows "6".
        mNormalItemHolder.rankNumTv.setText(String.valueOf(position + 1));
        mNormalItemHolder.scoreTv.setText(String.valueOf(bean.num));
        ImageLoader.getInstance().displayImage(user.avatar, mNormalItemHolder.headerRiv, BitmapUtils.getHeaderImageOptions());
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
            if (TextUtils.equals(UserUtils.getUserId(), user.uid)) {
                mNormalItemHolder.focusIv.setVisibility(View.GONE);
                mNormalItemHolder.focusIv.setEnabled(false);
            }
            final ImageView focusIv = mNormalItemHolder.focusIv;
            mNormalItemHolder.focusIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickFollow(v, user.uid, user.followed);
                }
            });
        }
    }


}
