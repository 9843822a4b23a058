/*
 * Observable for TYPE_FEED_DELETE; its overload delivers a feed id string as the payload.
 */
package com.bralefen.observer;

public class DeleteFeedObservable extends BaseObservable{

    public DeleteFeedObservable(){
        super(MainObserverCenter.TYPE_FEED_DELETE);
    }

    public void notifyChanged(String feedId){
        super.notifyChanged(feedId);
    }
}
