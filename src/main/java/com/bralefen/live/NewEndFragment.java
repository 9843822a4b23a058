/*
 * Builds the end-of-live screen for the streamer, made of one full-screen LiveFinishView in
 * start-live mode. Tapping close asks the hosting LiveActivity to exit.
 */
package com.bralefen.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.AuchorBean;
import com.bralefen.views.live.LiveFinishView;

/**
 * 主播的直播被服务端结束（停播消息）后显示的结束页：主播本人的直播结束视图，关闭时交给LiveActivity退出
 */
public class NewEndFragment extends Fragment {

    private LiveFinishView mFinishView;

    public static NewEndFragment newInstance() {
        return new NewEndFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFinishView = new LiveFinishView(getActivity());
        // The view is built in code rather than inflated, so it is given match-parent layout
        // params to fill the container.
        mFinishView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The author shown is built from the current user; no first argument is passed.
        mFinishView.setAuthor(null, AuchorBean.createFromUser());
        mFinishView.setMode(LiveFinishView.MODE_START_LIVE);
        mFinishView.getCloseBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the fragment is detached, getActivity() returns null and instanceof is false.
                // In that case, or when the host is some other activity, the tap does nothing.
                if (getActivity() instanceof LiveActivity) {
                    ((LiveActivity) getActivity()).OnClickCloseInFragNewEnd();
                }
            }
        });
        return mFinishView;
    }
}
