/*
 * Drives a ListView of ranked hosts from the adapter's own copy of the entries. The first three
 * rows use a top layout and the rest a normal layout, and subclasses fill each row through
 * updateTopItem and updateNormalItem. getView inflates or recycles a row, caches its child views
 * in a holder kept as the view tag, then hands the entry, holder and position to the matching
 * update method. Subclasses can call clickFollow and clickItemView from row handlers to follow,
 * unfollow or open a profile.
 */
package com.bralefen.ranklist.hostranks;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.personal.PersonalActivity;
import com.bralefen.plugin.R;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.UserLevelView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHostRankListAdapter<T> extends BaseAdapter {

    public Context mContext;

    private LayoutInflater mInflater = null;

    /**
     * The constructor and addList copy entries in with addAll, so later changes to the caller's
     * list are not seen here.
     */
    private ArrayList<T> mList = new ArrayList<>();

    public static final int TYPE_TOP_ITEM = 0;
    public static final int TYPE_NORMAL_ITEM = 1;
    public static final int TYPE_ITEM_COUNT = 2;

    private String mScoreTitle = "花椒币";

    private Animation mTranslateAnimation = null;

    public BaseHostRankListAdapter(Context context, List<T> list, String scoreTitle) {

        mContext = context;
        // One animation instance is loaded per adapter and shared by every follow animation it
        // starts.
        mTranslateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.add_follow_anim);
        mInflater = LayoutInflater
                .from(context);
        mScoreTitle = scoreTitle;
        // mList is still empty at this point, so the clear never runs during construction. list
        // must be non-null or addAll throws.
        if (mList != null && mList.size() > 0) {
            mList.clear();
        }
        mList.addAll(list);
    }

    /**
     * Replaces the current entries rather than appending to them, then asks the ListView to
     * redraw. A null list throws NullPointerException from addAll.
     */
    public void addList(ArrayList<T> list) {
        if (mList != null && mList.size() > 0) {
            mList.clear();
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, so changes made through it need notifyDataSetChanged to
     * reach the screen.
     */
    public ArrayList<T> getList() {
        return mList;
    }

    public int getCount() {

        return mList == null ? 0 : mList.size();
    }

    public Object getItem(int position) {

        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public int getViewTypeCount() {

        return TYPE_ITEM_COUNT;
    }

    @Override
    public int getItemViewType(int position) {

        // Positions 0, 1 and 2 get the top layout and position 3 onward the normal one. With 10
        // entries that gives 3 top rows and 7 normal rows.
        return position < 3 ? TYPE_TOP_ITEM : TYPE_NORMAL_ITEM;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        TopItemHolder topItemHolder = null;
        NormalItemHolder normalItemHolder = null;

        int type = getItemViewType(position);

        // A new row is inflated for its type and its child views are looked up once into a holder
        // set as the tag. The score title is filled here only, since it is the same for every row.
        if (convertView == null) {

            if (type == TYPE_TOP_ITEM) {

                topItemHolder = new TopItemHolder();
                convertView = mInflater.inflate(R.layout.host_rank_top3_list_item_view, null);
                topItemHolder.itemView = convertView;
                topItemHolder.rankNumIv = (ImageView) convertView.findViewById(R.id.rank_num_iv);
                topItemHolder.headerRiv = (RoundedImageView) convertView.findViewById(R.id.header_riv);
                topItemHolder.headerBottomIv = (ImageView) convertView.findViewById(R.id.header_bottom_iv);
                topItemHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                topItemHolder.scoreTv = (TextView) convertView.findViewById(R.id.score_tv);
                topItemHolder.scoreTitle = (TextView) convertView.findViewById(R.id.score_title);
                topItemHolder.scoreTitle.setText(mScoreTitle);
                topItemHolder.arrowIv = (ImageView) convertView.findViewById(R.id.arrow_iv);
                topItemHolder.focusIv = (ImageView) convertView.findViewById(R.id.focus_iv);
                topItemHolder.levelView = (UserLevelView) convertView.findViewById(R.id.user_level_view);
                convertView.setTag(topItemHolder);
            } else {

                normalItemHolder = new NormalItemHolder();
                convertView = mInflater.inflate(R.layout.host_rank_list_item_view, null);
                normalItemHolder.itemView = convertView;
                normalItemHolder.rankNumTv = (TextView) convertView.findViewById(R.id.rank_num_tv);
                normalItemHolder.headerRiv = (RoundedImageView) convertView.findViewById(R.id.header_riv);
                normalItemHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                normalItemHolder.scoreTv = (TextView) convertView.findViewById(R.id.score_tv);
                normalItemHolder.scoreTitle = (TextView) convertView.findViewById(R.id.score_title);
                normalItemHolder.scoreTitle.setText(mScoreTitle);
                normalItemHolder.arrowIv = (ImageView) convertView.findViewById(R.id.arrow_iv);
                normalItemHolder.focusIv = (ImageView) convertView.findViewById(R.id.focus_iv);
                normalItemHolder.levelView = (UserLevelView) convertView.findViewById(R.id.user_level_view);
                convertView.setTag(normalItemHolder);
            }
        } else {

            // ListView only passes a recycled view back for a position of the same type, so the
            // tag holds the holder kind this branch casts to.
            if (type == TYPE_TOP_ITEM) {

                topItemHolder = (TopItemHolder) convertView.getTag();
            } else {

                normalItemHolder = (NormalItemHolder) convertView.getTag();
            }
        }

        T bean = mList.get(position);
        if (type == TYPE_TOP_ITEM) {
            updateTopItem(bean, topItemHolder, position);
        } else {
            updateNormalItem(bean, normalItemHolder, position);
        }

        return convertView;
    }

    /**
     * Called on every getView with the entry at position. Recycled rows keep values from earlier
     * entries, so implementations must set every per-row view.
     */
    public abstract void updateTopItem(T bean, TopItemHolder topItemHolder, int position);
    public abstract void updateNormalItem(T bean, NormalItemHolder normalItemHolder, int position);

    /**
     * Disables the view as the slide starts so it cannot be tapped again, hides it when the slide
     * ends, and only then follows uid with "0". The shared animation gets a 300 ms duration and
     * this call's listener, replacing any earlier one.
     */
    private void doFollowAnimation(final View view, final String uid) {

        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                view.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                view.setVisibility(View.GONE);
                UserUtils.getInstance().followUser(uid, "0");
            }
        };

        mTranslateAnimation.setDuration(300);
        mTranslateAnimation.setAnimationListener(listener);
        view.startAnimation(mTranslateAnimation);
    }

    /**
     * A logged-out user is sent to the login screen and nothing else happens. Otherwise following
     * true cancels the follow and false follows uid with "0". view is not touched here.
     */
    public void clickFollow(View view, String uid, boolean following) {

        if (!UserUtils.isLogin()) {

            Intent loginIntent = new Intent(mContext, LoginAndRegisterActivity.class);
            mContext.startActivity(loginIntent);
            return;
        }

        if (following) {
            UserUtils.getInstance().followCancel(uid);
        } else {
            UserUtils.getInstance().followUser(uid, String.valueOf(0));
        }
    }

    /**
     * Opens the profile screen, passing uid under PersonalActivity.EXTRA_USER_ID.
     */
    public void clickItemView(String uid) {

        Intent intent = new Intent(new Intent(mContext, PersonalActivity.class));
        intent.putExtra(PersonalActivity.EXTRA_USER_ID, uid);
        mContext.startActivity(intent);
    }

    /**
     * Views of a top-three row, looked up once at inflation. Its fields are package-private, so
     * only code in this package can read them.
     */
    public static class TopItemHolder {

        TextView nameTv;
        TextView scoreTv;
        TextView scoreTitle;
        ImageView rankNumIv;
        RoundedImageView headerRiv;
        ImageView headerBottomIv;
        ImageView arrowIv;
        ImageView focusIv;
        UserLevelView levelView;
        View itemView;
    }

    /**
     * Views of a normal row. The rank is the text view rankNumTv here, where the top holder has
     * the images rankNumIv and headerBottomIv.
     */
    public static class NormalItemHolder {

        TextView nameTv;
        TextView scoreTv;
        TextView scoreTitle;
        RoundedImageView headerRiv;
        TextView rankNumTv;
        ImageView arrowIv;
        ImageView focusIv;
        UserLevelView levelView;
        View itemView;
    }
}
