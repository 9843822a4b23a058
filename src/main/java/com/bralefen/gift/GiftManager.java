/*
 * Routes incoming chat messages that carry a gift or an anchor red packet to on-screen gift
 * animations. addChatBean picks the path. Effect gifts go to a FIFO queue drained by the single
 * big-gift view, which calls loadNextBig when it can take another. Plain gifts and converted red
 * packets go to one of two left-side channels. When both channels are busy, they go into the
 * shared simpleGiftInfos list that both channel views were given at construction. senderCache
 * filters out repeat counts already seen for a sender, combo and gift. Static factories build
 * local gift messages, and two layout methods move the first channel between two stored bottom
 * margins.
 */
package com.bralefen.gift;

import android.widget.RelativeLayout;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.bean.wallet.RedBean;
import com.bralefen.gift.view.BigGiftAnimView;
import com.bralefen.gift.view.LeftGiftAnimView;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class GiftManager implements BigGiftAnimView.LoadNextBigGiftListener {
    /**
     * 等待播放的大礼物区
     */
    private LinkedList<ChatBean> bigGiftList = new LinkedList<>();
    /**
     * 等待播放的小礼物信息
     */
    public List<SimpleGiftInfo> simpleGiftInfos = new ArrayList<SimpleGiftInfo>();
    /**
     * 以送礼人、连送ID和礼物ID为key，记录已收到的最大连送数
     */
    public Map<String, Integer> senderCache = new HashMap<String, Integer>(100);
    /**
     * Gate for new messages. addChatBean drops everything while it is false, and loadNextBig
     * discards the item it polls. It becomes true at the end of the constructor.
     */
    private AtomicBoolean visibleAtomic = new AtomicBoolean();
    private BigGiftAnimView bigGiftView;
    private LeftGiftAnimView giftViewFirst;
    private LeftGiftAnimView giftViewSecond;

    public GiftManager(LeftGiftAnimView giftViewFirst, LeftGiftAnimView giftViewSecond, BigGiftAnimView bigGiftAnimView) {
        this.giftViewFirst = giftViewFirst;
        this.giftViewSecond = giftViewSecond;
        bigGiftView = bigGiftAnimView;
        // Both channels receive the same list instance, so entries queued here while they are busy
        // can be read by whichever channel takes them.
        this.giftViewFirst.setSimpleGiftInfo(simpleGiftInfos);
        this.giftViewSecond.setSimpleGiftInfo(simpleGiftInfos);
        bigGiftAnimView.setLoadNextBigGiftListener(this);
        visibleAtomic.set(true);
    }

    public synchronized void addChatBean(ChatBean chatBean) {
        if (!visibleAtomic.get()) {
            return;
        }
        // Gift messages take priority. A red packet is considered only when giftInfo is null, and
        // only the anchor-directed type is shown; anything else is ignored.
        if (chatBean.giftInfo != null) {
            if (chatBean != null && chatBean.giftInfo != null
                    && chatBean.sender != null) {
                GiftBean giftInfo = chatBean.giftInfo;
                // Messages without combo data get a default relativeInfo, so later key building
                // and repeatNum reads have an object to use.
                if (giftInfo.relativeInfo == null || giftInfo.relativeInfo.isEmpty()) {
                    giftInfo.relativeInfo = GiftRelativeInfo.createCompatible();
                }
                // Every incoming gift message is set to the plain gift subtype; only
                // convertRedPacketToGift produces the red-packet subtype.
                if (giftInfo.subtype != GiftBean.TYPE_GIFT) {
                    giftInfo.subtype = GiftBean.TYPE_GIFT;
                }
                if (giftInfo.relativeInfo.isSupportEffectGift()) {
                    addBigGift(chatBean);
                } else {
                    addSmallGift(chatBean);
                }
            }
        } else if (chatBean.redBean != null && chatBean.redBean.type == RedBean.TYPE_FOR_ANCHOR) {
            RedBean redBean = chatBean.redBean;
            GiftBean giftBean = convertRedPacketToGift(redBean);
            chatBean.giftInfo = giftBean;
            LivingLog.d("gift-anim", "addChatBean convert redbean: " + giftBean.toString());
            addSmallGift(chatBean);
        }
    }

    /**
     * Presents an anchor red packet as a gift under a fixed id. The host amount becomes both
     * amount and repeatNum, so a packet with hostAmount 5 shows a count of 5.
     */
    private GiftBean convertRedPacketToGift(RedBean redBean) {
        GiftBean giftBean = new GiftBean();
        giftBean.giftid = "redpacket";
        giftBean.giftname = "红包";
        giftBean.amount = redBean.hostAmount;
        giftBean.icon = "http://static.gifthost.example/gift/5money.png";
        giftBean.pic = "http://static.gifthost.example/gift/5money.png";
        giftBean.content = "";
        giftBean.platform = "";
        giftBean.ordernum = 1;
        giftBean.is_show = true;
        giftBean.addtime = "";
        giftBean.modtime = "";
        giftBean.subtype = GiftBean.TYPE_REDPACKET;
        giftBean.relativeInfo = GiftRelativeInfo.createCompatible();
        giftBean.relativeInfo.repeatNum = redBean.hostAmount;
        return giftBean;
    }

    /**
     * True only when the sender's uid equals the logged-in user's id; a null message, sender or
     * uid gives false.
     */
    public boolean sendBySelf(ChatBean chatBean) {
        return chatBean != null && chatBean.sender != null && chatBean.sender.uid != null && chatBean.sender.uid.equals(UserUtils.getUserId());
    }

    /**
     * 有空闲的礼物通道则直接播放小礼物，否则放入等待播放的队列
     * @param chatBean
     */
    public synchronized void addSmallGift(ChatBean chatBean) {
        if (chatBean == null || chatBean.giftInfo == null) {
            return;
        }
        SimpleGiftInfo arrivedGiftInfo = new SimpleGiftInfo(chatBean.sender, chatBean.giftInfo);
        String key = arrivedGiftInfo.getKey();
        
        // Drops combo updates that are not above the largest count recorded for this key. The
        // first arrival records 1 whatever its count. For example, counts 5, 3, 3 on a new key
        // store 1, then 3, and the second 3 returns early because 3 >= 3.
        Integer senderGiftMaxRepeat = senderCache.get(key);
        int repeatNum = chatBean.giftInfo.relativeInfo.repeatNum;
        if (senderGiftMaxRepeat == null) {
            senderCache.put(key, 1);
        } else {
            if (senderGiftMaxRepeat >= repeatNum) {
                return;
            }
            senderCache.put(key, repeatNum);
        }
        
        // If a channel accepts the gift, it is given the message and asked to start. Otherwise the
        // hits are merged into the waiting entry with the same key, or into a new entry appended
        // to the shared list.
        LeftGiftAnimView giftView = chooseGiftChannel(chatBean);
        if (giftView == null) {
            LivingLog.d("gift-anim", "addSmallGift: put in quque");
            SimpleGiftInfo listGiftInfo = null;
            for (SimpleGiftInfo i: simpleGiftInfos) {
                if (i.isMatch(arrivedGiftInfo)) {
                    listGiftInfo = i;
                    break;
                }
            }
            if (listGiftInfo == null) {
                listGiftInfo =  new SimpleGiftInfo(chatBean.sender, chatBean.giftInfo);
                simpleGiftInfos.add(listGiftInfo);
            }
            // addHits expands the count into consecutive hits after the entry's last one.
            listGiftInfo.addHits(repeatNum);
        } else {
            LivingLog.d("gift-anim", "addSmallGift: get channel first" + (giftView == giftViewFirst) + "  right " + (giftView == giftViewSecond));
            giftView.putInAnimQueue(chatBean);
            giftView.staratAnimIfNecessary();
        }
    }

    private LeftGiftAnimView chooseGiftChannel(final ChatBean chatBean) {
        // The first channel is always tried first; the second is used only when the first refuses.
        if (giftViewFirst.canAnim(chatBean)) {
            return giftViewFirst;
        } else if (giftViewSecond.canAnim(chatBean)) {
            return giftViewSecond;
        }
        return null;
    }

    /**
     * senderCache is not emptied, so counts recorded before clear still filter later repeats of
     * the same key.
     */
    public void clear() {
        bigGiftView.clearAnimation();
        bigGiftList.clear();
        simpleGiftInfos.clear();
        giftViewFirst.clear();
        giftViewSecond.clear();
    }
    
    /**
     * One waiting entry per key, holding the counts still to be shown in arrival order.
     */
    public static class SimpleGiftInfo {
        public AuchorBean sender;
        public GiftBean giftInfo;
        private LinkedList<Integer> hitList = new LinkedList<Integer>();

        public SimpleGiftInfo(AuchorBean sender, GiftBean giftInfo) {
            this.sender = sender;
            this.giftInfo = giftInfo;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof SimpleGiftInfo)) {
                return false;
            }
            SimpleGiftInfo p = (SimpleGiftInfo) obj;
            return p.getKey().equals(getKey());
        }

        public String getKey() {
            // The key is the plain concatenation of sender uid, combo id and gift id; senderCache,
            // equals and isMatch all rely on this exact form.
            return sender.uid + giftInfo.relativeInfo.repeatId + giftInfo.giftid;
        }

        public boolean isMatch(ChatBean chatBean) {
            return getKey(chatBean).equals(getKey());
        }

        public boolean isMatch(SimpleGiftInfo simpleGiftInfo) {
            if (simpleGiftInfo == null) {
                return false;
            }
            return simpleGiftInfo.getKey().equals(getKey());
        }

        public static String getKey(ChatBean chatBean) {
            return new SimpleGiftInfo(chatBean.sender, chatBean.giftInfo).getKey();
        }

        public void addHits(int hits) {
            // The first call stores the count as given. Later calls append each count from the
            // last one plus one up to hits, so with last 3 and hits 6 they add 4, 5, 6, while hits
            // 2 adds nothing.
            if (hitList.size() == 0) {
                hitList.add(hits);
            } else{
                int lastHit = hitList.peekLast();
                for (int i = lastHit + 1; i <= hits; i++) {
                    hitList.add(i);
                }
            }
        }

        public Integer poll() {
            // Removes and returns the oldest queued count, or null when none remain.
            return hitList.poll();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (Integer i: hitList) {
                sb.append(i + ",");
            }
            return sender.nickname + "-" + giftInfo.giftname + "-" + sb.toString();
        }
    }
    
    
    public synchronized void addBigGift(ChatBean chatBean) {
        if (chatBean != null) {
            // The new message is queued first, then the oldest message is offered to the view. It
            // leaves the queue only if the view accepts it; otherwise it waits for loadNextBig.
            bigGiftList.add(chatBean);
            ChatBean temp = bigGiftList.peek();
            if (bigGiftView.canAnim(temp)) {
                bigGiftList.poll();
            }
        }
    }

    public synchronized void setVisible(boolean visible) {
        visibleAtomic.set(visible);
        // Only the two small channels are told of the change; the big-gift view is not called
        // here.
        giftViewFirst.visible(visible);
        giftViewSecond.visible(visible);
    }

    @Override
    public void loadNextBig(BigGiftAnimView bigGiftView) {
        // Called back by the big-gift view. The polled message is offered to the view only while
        // visible and is dropped otherwise.
        ChatBean chatBean = bigGiftList.poll();
        if (chatBean != null) {
            if (visibleAtomic.get()) {
                bigGiftView.canAnim(chatBean);
            }
        }
    }

    public void setBigGiftPauseListener(BigGiftAnimView.BigGiftPauseListener bigGiftPauseListener) {
        if (bigGiftView != null) {
            bigGiftView.setPauseListener(bigGiftPauseListener);
        }
    }

    public static ChatBean generateGiftChatBean(GiftBean giftBean, AuchorBean about) {
        ChatBean chatBean = new ChatBean();
        chatBean.type = 30;
        chatBean.sender = AuchorBean.createFromUser();
        chatBean.anchorBean = chatBean.sender;
        chatBean.receiver = about;
        chatBean.giftInfo = giftBean;
        // Only gifts with property data get combo info. The three property flags are copied.
        // Repeatable gifts also get a combo id from the current time in milliseconds and a count
        // of 0. Without property data, relativeInfo is cleared.
        if (giftBean.property != null) {
            GiftRelativeInfo giftRelativeInfo = new GiftRelativeInfo();
            giftRelativeInfo.property = new GiftPropertyBean();
            giftRelativeInfo.property.repeatGift = giftBean.property.repeatGift;
            giftRelativeInfo.property.effectGift = giftBean.property.effectGift;
            giftRelativeInfo.property.effectPngGift = giftBean.property.effectPngGift;
            if (giftBean.isSupportRepeatSendGift()) {
                giftRelativeInfo.repeatId = "" + System.currentTimeMillis();
                giftRelativeInfo.repeatNum = 0;
            }
            giftBean.relativeInfo = giftRelativeInfo;
        } else {
            giftBean.relativeInfo = null;
        }
        return chatBean;
    }

    public static ChatBean generateShareGiftChatBean(AuchorBean liveBean, AuchorBean about) {
        ChatBean chatBean = new ChatBean();
        chatBean.type = 30;
        chatBean.sender = liveBean;
        chatBean.anchorBean = chatBean.sender;
        chatBean.receiver = about;
        chatBean.giftInfo = new GiftBean();
        chatBean.giftInfo.subtype = GiftBean.TYPE_GIFT;
        chatBean.giftInfo.giftname = "分享之心";
        chatBean.giftInfo.giftid = "-10";
        chatBean.giftInfo.icon = "http://image.gifthost.example/0dc7cbfa595b6c865a4ea39398d21411.jpg";
        // The GiftBean is created just above, so relativeInfo is built only if a new GiftBean
        // already carries property; otherwise it is set to null.
        if (chatBean.giftInfo.property != null) {
            GiftRelativeInfo giftRelativeInfo = new GiftRelativeInfo();
            giftRelativeInfo.property = new GiftPropertyBean();
            giftRelativeInfo.property.repeatGift = 1;
            giftRelativeInfo.property.effectGift = 0;
            giftRelativeInfo.property.effectPngGift = 0;
            if (chatBean.giftInfo.isSupportRepeatSendGift()) {
                giftRelativeInfo.repeatId = "" + System.currentTimeMillis();
                giftRelativeInfo.repeatNum = 1;
            }
            chatBean.giftInfo.relativeInfo = giftRelativeInfo;
        } else {
            chatBean.giftInfo.relativeInfo = null;
        }
        return chatBean;
    }

    public static ChatBean generateSchoolStarVoteGiftChatBean(AuchorBean liveBean, AuchorBean about) {
        ChatBean chatBean = new ChatBean();
        chatBean.type = 30;
        chatBean.sender = liveBean;
        chatBean.anchorBean = chatBean.sender;
        chatBean.receiver = about;
        chatBean.giftInfo = new GiftBean();
        chatBean.giftInfo.subtype = GiftBean.TYPE_GIFT;
        chatBean.giftInfo.giftname = "校园之星";
        chatBean.giftInfo.giftid = "-10";
        chatBean.giftInfo.icon = "http://image.gifthost.example/0dc7cbfa595b6c865a4ea39398d21411.jpg";
        // Same rule as the share gift: the fixed values apply only if a freshly created GiftBean
        // has property set.
        if (chatBean.giftInfo.property != null) {
            GiftRelativeInfo giftRelativeInfo = new GiftRelativeInfo();
            giftRelativeInfo.property = new GiftPropertyBean();
            giftRelativeInfo.property.repeatGift = 1;
            giftRelativeInfo.property.effectGift = 0;
            giftRelativeInfo.property.effectPngGift = 0;
            if (chatBean.giftInfo.isSupportRepeatSendGift()) {
                giftRelativeInfo.repeatId = "" + System.currentTimeMillis();
                giftRelativeInfo.repeatNum = 1;
            }
            chatBean.giftInfo.relativeInfo = giftRelativeInfo;
        } else {
            chatBean.giftInfo.relativeInfo = null;
        }
        return chatBean;
    }

    /**
     * 第一条礼物通道的位置
     */
    private int margenLeft;
    /**
     * Bottom margins for the first channel with the keyboard hidden and shown. All three positions
     * stay 0 until setFirstPosition is called.
     */
    private int originalBottom;
    private int keyboardBottom;
    public void setFirstPosition(int leftMargen, int originalBottom, int keyboardBottom) {
        this.margenLeft = leftMargen;
        this.originalBottom = originalBottom;
        this.keyboardBottom = keyboardBottom;
        
    }

    public void showAsOriginal() {
        if (giftViewFirst != null) {
            // Expects the first channel's layout params to be RelativeLayout params. Only the left
            // and bottom margins are meaningful; top and right are set to 0.
            RelativeLayout.LayoutParams giftLP = (RelativeLayout.LayoutParams) giftViewFirst.getLayoutParams();
            giftLP.setMargins(margenLeft, 0, 0, originalBottom);
            giftViewFirst.setLayoutParams(giftLP);
        }
    }

    public void showAsKeyboard() {
        if (giftViewFirst != null) {
            RelativeLayout.LayoutParams giftLP = (RelativeLayout.LayoutParams) giftViewFirst.getLayoutParams();
            // Same as showAsOriginal, but with the bottom margin used while the keyboard is shown.
            giftLP.setMargins(margenLeft, 0, 0, keyboardBottom);
            giftViewFirst.setLayoutParams(giftLP);
        }
    }

}
