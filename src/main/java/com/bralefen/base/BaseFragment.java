/*
 * Base support Fragment that tracks whether its view is usable and whether it has been destroyed,
 * keeps the hosting activity as mContext, and owns an optional LoadingManager. A subclass calls
 * one of the setLoading overloads with a root view before calling setEmptyView. Until then no
 * LoadingManager exists and setEmptyView does nothing.
 */
package com.bralefen.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.base.LoadingManager.LoadingRetryCallback;

public class BaseFragment extends Fragment {

    protected Context mContext;

    private boolean mIsViewValid = false;
    private boolean mIsDestoryed = false;
    protected LoadingManager refresher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsDestoryed = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view counts as valid from here until onDestroyView, so isViewValid is false before
        // the activity is created and after the view is torn down.
        mIsViewValid = true;
        mContext = getActivity();
    }

    @Override
    public void onDestroyView() {
        mIsViewValid = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mIsDestoryed = true;
        super.onDestroy();
        // mContext is null before onActivityCreated and after onDestroy.
        mContext=null;
    }

    protected boolean isViewValid() {
        return mIsViewValid;
    }

    protected boolean isDestoryed() {
        return mIsDestoryed;
    }

    protected void setLoading(ViewGroup root) {
        refresher = new LoadingManager(root);
    }

    protected void setLoading(ViewGroup root, LoadingRetryCallback listener) {
        // A top margin of 0 keeps the loading layout at the top of root.
        setLoading(root, listener, 0);
    }

    protected void setLoading(ViewGroup root, LoadingRetryCallback listener, int marginTop) {
        refresher = new LoadingManager(root, listener, marginTop);
    }

    protected void setEmptyView(ViewGroup root, View view) {
        if (refresher != null) {
            refresher.setEmptyView(root, view);
        }
    }

    protected void setEmptyView(View view) {
        if (refresher != null) {
            refresher.setEmptyView(view);
        }
    }

}
