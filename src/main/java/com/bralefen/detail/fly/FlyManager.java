/*
 * Routes incoming chat messages to a set of FlyView lanes. Each message becomes a FlyItem and goes
 * to the first idle lane, or otherwise waits in a FIFO queue. A lane pulls from that queue through
 * provide once one of its banners has moved far enough to make room.
 */
package com.bralefen.detail.fly;

import android.text.TextUtils;
import android.view.View;

import com.bralefen.manager.PreferenceManager;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;

import java.util.LinkedList;
import java.util.List;

public class FlyManager implements FlyView.FlyItemProvider {

    public static final int ANIMATION_DURATION_START = 9;

    List<FlyView> flyViews;
    LinkedList<FlyItem> flyItems = new LinkedList<FlyItem>();

    public FlyManager(List<FlyView> flyViews) {
        this.flyViews = flyViews;
        if (flyViews != null) {
            int i = ANIMATION_DURATION_START;
            for (FlyView view : flyViews) {
                // Lanes get increasing durations in list order: 9000 ms, 10000 ms, 11000 ms and so
                // on.
                view.setAnimationDuration(i++ * 1000);
                view.setFlyItemProvider(this);
            }
        }
    }

    public void onFlyArrived(ChatBean chatBean) {
        if (chatBean == null) {
            return;
        }
        FlyItem flyItem = new FlyItem(chatBean.text, chatBean.anchorBean);

        // With the privilege switch on, a type 36 message from a sender of level 10 or more
        // becomes a level-up item, and empty text is not filtered; with the switch off, empty text
        // is dropped.
        if(PreferenceManager.getPrivilegeSwitch()){
            if(chatBean.anchorBean.level>=10 && chatBean.type == 36){
                flyItem = new FlyItem(chatBean.text, chatBean.anchorBean,FlyItem.TYPE_LEVEL_UP);
            }
        }else{
            if(TextUtils.isEmpty(chatBean.text))
                return;
        }

        LivingLog.d("FlyItem","onFlyArrived: " + flyItem.text);

        // Only a lane in STATE_IDLE takes an item directly; a busy lane gets queued items later
        // through provide.
        for (FlyView flyView : flyViews) {
            if (flyView.getState() == FlyView.STATE_IDLE) {
                LivingLog.d("FlyItem","find idle flyview");
                flyView.startAnimator(flyItem);
                return;
            }
        }
        LivingLog.d("FlyItem","add flyitem");
        flyItems.add(flyItem);
    }

    public void setVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        if(flyViews != null){
            for (FlyView flyView : flyViews) {
                flyView.setVisibility(visibility);
            }
        }
    }

    @Override
    public FlyItem provide() {
        // Returns the oldest queued item, or null when there is none, which lets the asking lane
        // go idle.
        if(flyItems.size() == 0){
            return null;
        }else{
            return flyItems.poll();
        }
    }

    public boolean sendBySelf(ChatBean chatBean){
        if(chatBean == null || chatBean.sender == null ||chatBean.sender.uid == null)
            return false;
        String myUid = UserUtils.getUserId();
        return chatBean.sender.uid.equals(myUid);
    }

    public void clear(){
        flyItems.clear();
        if (flyViews != null) {
            for (FlyView flyView : flyViews) {
                if(flyView!=null)
                    flyView.clear();
            }
        }
    }
}
