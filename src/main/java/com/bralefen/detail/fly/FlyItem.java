/*
 * Holds one flying message: its text, the sender whose avatar and name are shown, and a type that
 * FlyItemView checks against TYPE_LEVEL_UP to choose the level-up layout.
 */
package com.bralefen.detail.fly;

import com.bralefen.bean.AuchorBean;

public class FlyItem {
    public String text;
    public AuchorBean sender;
    public static final int TYPE_LEVEL_UP = 1;
    public int type;


    /**
     * Leaves type at 0, so the item renders as a normal message.
     */
    public FlyItem(String text, AuchorBean sender) {
        this.text = text;
        this.sender = sender;

    }

    public FlyItem(String text, AuchorBean sender,int type) {
        this.text = text;
        this.sender = sender;
        this.type = type;
    }

    @Override
    public String toString() {
        return "FlyItem{" +
                "sender=" + sender +
                ", text='" + text + '\'' +
                ", type=" + type +
                '}';
    }
}
