/*
 * Observable for TYPE_CAPTURE; its overload passes CaptureData to the base notifyChanged.
 */
package com.bralefen.observer;

public class CaptureObservable extends BaseObservable{

    public CaptureObservable(){
        super(MainObserverCenter.TYPE_CAPTURE);
    }

    public void notifyChanged(CaptureData data){
        super.notifyChanged(data);
    }
}
