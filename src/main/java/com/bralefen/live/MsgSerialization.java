/*
 * Paces two event streams for display: chat-type messages and praise events are queued from any
 * thread and released one item per tick to a listener on the thread that built this object.
 * Messages leave every 500 ms and praises every 100 ms, each driven by its own TimerTask on one
 * Timer. SetListener starts both tasks and QuitMsgMsgSerialization stops them. The queues are
 * unbounded, so a burst drains at one item per tick.
 */
package com.bralefen.live;

import android.os.Handler;

import com.bralefen.push.bean.ChatBean;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 本类是消息序列化的管理，按固定间隔在主线程逐条分发消息和点赞
 */
public final class MsgSerialization {
    /**
     * At most two messages per second reach the listener.
     */
    public final static int MSG_SERIAL_TIME = 500;
    /**
     * At most ten praise events per second reach the listener.
     */
    public  final static int PRAISE_SERIAL_TIME = 100;
    
    public  class MsgSerializationPraiseInfo {
        public String           userid;
        public String           roomid;
    }

    public  class MsgSerializationMsgInfo {
        public static final int MSG_TYPE_CHAT 	= 0;
        public static final int MSG_TYPE_JOIN 	= 1;
        public static final int MSG_TYPE_NUM	= 2;
		public static final int MSG_TYPE_FOCUS	= 3;
		public static final int MSG_TYPE_BAN	= 4;
        
        public ChatBean			user_item;
        /**
         * Defaults to chat; SetMsg overwrites it with whatever type the caller passes, without
         * checking it against the constants above.
         */
        public int		       n_type = MSG_TYPE_CHAT;
    }

    /**
     * Created on the constructing thread, so every delivery runs on that thread's Looper;
     * constructing this object needs a thread that has one.
     */
    Handler					   m_handler 				 = new Handler();
    MsgSerializeInterface      m_listener;
    Timer					   m_timer;
    TimerTask                  m_task_msg                 = new TimerTask() {
                                                           public void run() {
                                                               // The timer thread only posts; polling and the
                                                               // callback happen on the handler thread, so the
                                                               // listener never gets concurrent calls from the two
                                                               // tasks, and a null listener leaves the queue
                                                               // untouched.
                                                               m_handler.post(new Runnable() {
                                                                   public void run() {
                                                                       if (m_listener != null) {
                                                                           MsgSerializationMsgInfo msg_info = m_blocking_queue_msg.poll();
                                                                           if (msg_info != null) {
                                                                               m_listener.MsgArrived(msg_info);
                                                                           }
                                                                       }
                                                                   }
                                                               });
                                                           }
                                                       };
    
    TimerTask                  m_task_praise              = new TimerTask() {
                                                           public void run() {
                                                               m_handler.post(new Runnable() {
                                                                   public void run() {
                                                                       if (m_listener != null) {
                                                                           MsgSerializationPraiseInfo praise_info = m_blocking_queue_praise.poll();
                                                                           if (praise_info != null) {
                                                                               m_listener.PraiseArrived(praise_info);
                                                                           }
                                                                       }
                                                                   }
                                                               });
                                                           }
                                                       };                                                   
    
    /**
     * Created without a capacity, so offer always succeeds; 20 queued messages take about 10 s to
     * drain at 500 ms each.
     */
    BlockingQueue <MsgSerializationMsgInfo> m_blocking_queue_msg = new LinkedBlockingQueue <MsgSerializationMsgInfo> ();
    BlockingQueue <MsgSerializationPraiseInfo> m_blocking_queue_praise = new LinkedBlockingQueue <MsgSerializationPraiseInfo> ();

    /**
     * A shared Timer may be passed in; its single thread then runs these tasks alongside the
     * others.
     */
    public MsgSerialization(Timer  timer) {
        if (timer == null) {
            m_timer    = new Timer();   
        } else {
            m_timer    = timer;
        }
    }

    public void SetListener(MsgSerializeInterface listener) {
        m_listener = listener;

        // Tasks are scheduled here, each first running one period after the call; a TimerTask can
        // be scheduled only once, so a second SetListener call throws IllegalStateException.
        m_timer.schedule(m_task_msg, MSG_SERIAL_TIME, MSG_SERIAL_TIME);
        m_timer.schedule(m_task_praise, PRAISE_SERIAL_TIME, PRAISE_SERIAL_TIME);
    }

    public void QuitMsgMsgSerialization() {
        // Cancels only the two tasks, not the Timer, so a shared timer keeps running; queued items
        // stay, and a runnable already posted still delivers.
        m_task_msg.cancel();
        m_task_praise.cancel();
    }

    public void SetMsg(ChatBean user_item, int type) {
        MsgSerializationMsgInfo msg = new MsgSerializationMsgInfo();
        
        msg.user_item     = user_item;
        msg.n_type = type;
        // Can be called from any thread; the item is delivered on a later tick.
        m_blocking_queue_msg.offer(msg);
    }

    public void SetPraise(String id, String roomid) {
        MsgSerializationPraiseInfo praise = new MsgSerializationPraiseInfo();
        
        praise.roomid = roomid;
        praise.userid = id;
        
        m_blocking_queue_praise.offer(praise);
    }
    
    public interface MsgSerializeInterface {
        public void MsgArrived(MsgSerializationMsgInfo msg_info);
        public void PraiseArrived(MsgSerializationPraiseInfo praise_info);
    }
}
