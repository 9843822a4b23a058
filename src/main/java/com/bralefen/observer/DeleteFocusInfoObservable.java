/*
 * Observable for TYPE_FOCUSINFO_DELETE; its overload forwards a FocusInfo object as the payload
 * observers receive.
 */
package com.bralefen.observer;

import com.bralefen.bean.FocusInfo;

public class DeleteFocusInfoObservable extends BaseObservable {

    public DeleteFocusInfoObservable(){
        super(MainObserverCenter.TYPE_FOCUSINFO_DELETE);
    }

    public void notifyChanged(FocusInfo info){
        super.notifyChanged(info);
    }
}
