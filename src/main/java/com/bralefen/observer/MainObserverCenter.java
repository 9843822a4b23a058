/*
 * Static, process-wide hub that routes notifications by integer type. Each type maps to one lazily
 * built BaseObservable subclass: addObserver attaches listeners to it, and notifyObserver hands a
 * payload to them. An observable lives only from its first addObserver until its last observer
 * leaves or clear() runs, so payloads sent for a type nobody listens to are dropped. A separate
 * boolean map, keyed by the SHOULD_REFRESH constants, holds shared flags.
 */
package com.bralefen.observer;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.Observer;

/**
 * 全局的观察者中心
 */
public class MainObserverCenter {

    public static final int TYPE_FEED_DELETE = 0;   //关注流元素删除
    public static final int TYPE_CAPTURE = 1;   //截图更新通知

    public static final int TYPE_FOCUSINFO_DELETE = 2;   //关注流列表的元素删除
    public static final int TYPE_CATE_CHANGED = 3;   //视频分类改变

    public static final int SHOULD_REFRESH_FOCUS = 0;   //关注标志位，true代表关注页需要刷新
    public static final int SHOULD_REFRESH_EXPLORE = 1; //发现标志位，true代表发现页需要刷新

    /**
     * key代表监听的动作类型，value代表监听此动作的对象
     */
    private static SparseArray<BaseObservable> mObservables = new SparseArray<BaseObservable>();
    private static SparseBooleanArray mStateArray = new SparseBooleanArray();

    public static void addObserver(int type, Observer ob) {
        BaseObservable bo = mObservables.get(type);
        if (bo == null) {
            // Types outside the four constants make createObservable return null; that null is
            // stored and the observer below is never added.
            bo = createObservable(type);
            mObservables.put(type, bo);
        }
        if(bo != null) {
            bo.addObserver(ob);
        }
    }

    public static void removeObserver(int type, Observer ob) {
        BaseObservable bo = mObservables.get(type);
        if(bo != null) {
            bo.deleteObserver(ob);
            // Removing the empty observable makes the next addObserver build a fresh one; until
            // then notifyObserver skips this type.
            if(bo.countObservers() == 0) {
                mObservables.delete(type);
            }
        }
    }

    public static void notifyObserver(int type, Object data) {
        BaseObservable bo = mObservables.get(type);
        if(bo != null) {
            bo.notifyChanged(data);
        }
    }

    private static BaseObservable createObservable(int type){
        BaseObservable observable = null;
        switch (type){
            case TYPE_FEED_DELETE:
                observable = new DeleteFeedObservable();
                break;
            case TYPE_CAPTURE:
                observable = new CaptureObservable();
                break;
            case TYPE_FOCUSINFO_DELETE:
                observable = new DeleteFocusInfoObservable();
                break;
            case TYPE_CATE_CHANGED:
                observable = new CategoryChangeObservable();
                break;
        }
        return observable;
    }

    /**
     * 设置某个状态的布尔值
     * */
    public static void setState(int type, boolean value) {
        mStateArray.put(type, value);
    }

    /**
     * 获取某个状态的布尔值
     * */
    public static boolean getState(int type, boolean defaultValue) {
        // Flags never set, or wiped by clear(), return defaultValue.
        return mStateArray.get(type, defaultValue);
    }

    /**
     * 清空
     */
    public static void clear() {
        mStateArray.clear();
        mObservables.clear();
    }
}
