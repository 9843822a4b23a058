/*
 * Observable for TYPE_CATE_CHANGED; its overload autoboxes jumpToExplorer and delivers the Boolean
 * to observers as payload.
 */
package com.bralefen.observer;

/**
 * 视频分类改变的通知
 */
public class CategoryChangeObservable extends BaseObservable {

    public CategoryChangeObservable(){
        super(MainObserverCenter.TYPE_CATE_CHANGED);
    }

    public void notifyChanged(boolean jumpToExplorer){
        super.notifyChanged(jumpToExplorer);
    }
}
