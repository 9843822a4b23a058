/*
 * Base of the typed observables kept by MainObserverCenter: notifyChanged stores the latest
 * payload and sets the changed flag so notifyObservers delivers it.
 */
package com.bralefen.observer;

import java.util.Observable;

public abstract class BaseObservable extends Observable {

    protected Object data;
    protected int type;

    public BaseObservable(int type){
        this.type = type;
    }

    public void notifyChanged(Object obj){
        this.data = obj;
        setChanged();
        notifyObservers(obj);
    }

    public Object getData(){
        return data;
    }

    public int getType(){
        return type;
    }
}
