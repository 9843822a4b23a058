/*
 * Sends a one-off "exec task" HTTP request for a numbered task when a server response carried a
 * task ticket, then writes the returned level and experience back to the user. execTask checks the
 * gate conditions, builds a TaskReqBean and hands it to submitTask. submitTask wraps the bean in a
 * TaskRunnable and queues it on a fixed background thread pool. The runnable turns the bean into
 * form pairs and posts them through one shared Http instance. Threads come from
 * PriorityThreadFactory, so each request runs at Android background priority, and results arrive
 * through the anonymous HttpCallBack built in execTask.
 */
package com.bralefen.manager;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.text.TextUtils;

import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.user.UserUtils;
import com.lidroid.xutils.BaseBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TaskManager {
    public final static String TAG = TaskManager.class.getSimpleName();

    private Http mHttp;
    private final ThreadFactory backgroundThreadFactory = new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND);
    /**
     * The pool has twice as many threads as there are processors, so 4 cores give 8 worker
     * threads; the factory field is declared above so it is already set when this initializer
     * runs.
     */
    private final Executor backgroundTasksExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2, backgroundThreadFactory);
    private volatile static TaskManager instance;

    /**
     * Returns the process-wide TaskManager and creates it on the first call; the field is
     * volatile, so other threads see the published instance.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                instance = new TaskManager();
            }
        }
        return instance;
    }

    /**
     * Numeric ids sent as the taskid form parameter and passed to the per-task PreferenceManager
     * calls.
     */
    public interface TaskId {
        int WatchLive = 7;
        int StartLive = 8;
        int SendDanMu = 9;
        int Login = 10;
        int Share = 11;
    }

    /**
     * Request payload for one task execution; ext holds optional JSON that is sent only when it is
     * non-empty.
     */
    public static class TaskReqBean implements Parcelable {
        public String uid;
        public int taskid;
        public String ticket;
        public String ext;

        public TaskReqBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in the order uid, taskid, ticket, ext, and the Parcel constructor
            // must read them back in exactly this order.
            dest.writeString(this.uid);
            dest.writeInt(this.taskid);
            dest.writeString(this.ticket);
            dest.writeString(this.ext);
        }

        protected TaskReqBean(Parcel in) {
            this.uid = in.readString();
            this.taskid = in.readInt();
            this.ticket = in.readString();
            this.ext = in.readString();
        }

        public static final Creator<TaskReqBean> CREATOR = new Creator<TaskReqBean>() {
            public TaskReqBean createFromParcel(Parcel source) {
                return new TaskReqBean(source);
            }

            public TaskReqBean[] newArray(int size) {
                return new TaskReqBean[size];
            }
        };
    }

    /**
     * Server reply to a task execution: starttime is passed on as the task's next start time, and
     * level and exp replace the user's values.
     */
    public static class TaskRespBean extends BaseBean {
        public String uid;
        public int amount;
        public int level;
        public int exp;
        public long starttime;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The BaseBean fields go first, matching super(in) being called first in the Parcel
            // constructor; reordering either side shifts every later field.
            super.writeToParcel(dest, flags);
            dest.writeString(this.uid);
            dest.writeInt(this.amount);
            dest.writeInt(this.level);
            dest.writeInt(this.exp);
            dest.writeLong(this.starttime);
        }

        public TaskRespBean() {
        }

        protected TaskRespBean(Parcel in) {
            super(in);
            this.uid = in.readString();
            this.amount = in.readInt();
            this.level = in.readInt();
            this.exp = in.readInt();
            this.starttime = in.readLong();
        }

        public static final Parcelable.Creator<TaskRespBean> CREATOR = new Parcelable.Creator<TaskRespBean>() {
            public TaskRespBean createFromParcel(Parcel source) {
                return new TaskRespBean(source);
            }

            public TaskRespBean[] newArray(int size) {
                return new TaskRespBean[size];
            }
        };
    }

    private TaskManager() {
    }

    /**
     * Creates the shared Http client on the first submission, then queues the request and returns
     * at once; the network work happens on a pool thread.
     */
    private void submitTask(TaskReqBean taskReqBean, HttpCallBack<TaskRespBean> callBack) {
        if (mHttp == null) {
            mHttp = new Http();
        }
        TaskRunnable task = new TaskRunnable(taskReqBean, callBack);
        backgroundTasksExecutor.execute(task);
    }

    /**
     * Works the same as the three-argument form with no ext, so the request carries only uid,
     * taskid and ticket.
     */
    public void execTask(int taskId, BaseBean baseBean) {
        execTask(taskId, baseBean, null);
    }

    /**
     * Nothing is sent unless the privilege switch is on, baseBean has a non-empty taskticket list,
     * the first ticket is non-empty and baseBean.time is non-zero; for example, a response with
     * time 0 or an empty list is ignored without any callback.
     */
    public void execTask(final int taskId, BaseBean baseBean, String extJson) {
        if (PreferenceManager.getPrivilegeSwitch() && baseBean != null && baseBean.taskticket != null && !baseBean.taskticket.isEmpty()) {
            // Only the first entry of the ticket list is used; later entries are ignored.
            String ticket = baseBean.taskticket.get(0).ticket;
            long serverTime = baseBean.time;
            if (!TextUtils.isEmpty(ticket) && serverTime != 0) {
                // The ticket is handed to setTaskTicketByTaskId before the isCanExecTaskByTaskId
                // check, so this happens even when that check then refuses the task.
                PreferenceManager.setTaskTicketByTaskId(taskId, ticket);
                if (PreferenceManager.isCanExecTaskByTaskId(taskId, serverTime)) {
                    TaskReqBean taskReqBean = new TaskReqBean();
                    taskReqBean.uid = UserUtils.getUserId();
                    taskReqBean.taskid = taskId;
                    // The ticket is read back through PreferenceManager for this task id instead
                    // of being taken from the local variable.
                    taskReqBean.ticket = PreferenceManager.getTaskTicketByTaskId(taskId);

                    // A null or empty extJson leaves ext null, and TaskRunnable then leaves the
                    // ext pair out of the form.
                    if (!TextUtils.isEmpty(extJson)) {
                        taskReqBean.ext = extJson;
                    }

                    submitTask(taskReqBean, new HttpCallBack<TaskRespBean>(TaskRespBean.class) {
                        @Override
                        public void onSuccess(ResponseInfo<TaskRespBean> responseInfo) {
                            TaskRespBean respBean = responseInfo.result;
                            // A null result skips every update; otherwise the next start time is
                            // recorded for this task id and the user's level and exp are replaced
                            // by the server values.
                            if (respBean != null) {
                                PreferenceManager.setNextStartTimeByTaskId(taskId, respBean.starttime);
                                UserUtils.setUserLevel(respBean.level);
                                UserUtils.setUserExp(respBean.exp);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg, int errno) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Builds threads that set their own Android priority when they start, because
     * Process.setThreadPriority acts on the calling thread.
     */
    public class PriorityThreadFactory implements ThreadFactory {

        /**
         * The thread priority for threads created by this ThreadFactory.
         */
        private final int mThreadPriority;

        /**
         * Create a PriorityThreadFactory to create threads with a priority
         * based on the Android Thread scale
         */
        public PriorityThreadFactory(int threadPriority) {
            mThreadPriority = threadPriority;
        }

        @Override
        public Thread newThread(final Runnable runnable) {
            Runnable wrapperRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any error while changing the priority is caught and dropped, so the
                        // wrapped task still runs at the thread's existing priority.
                        Process.setThreadPriority(mThreadPriority);
                    } catch (Throwable t) {
                    }
                    runnable.run();
                }
            };
            return new Thread(wrapperRunnable);
        }
    }

    /**
     * Pool job that carries one request bean and its callback and holds no other state.
     */
    final class TaskRunnable implements Runnable {
        TaskReqBean mTaskReqBean;
        HttpCallBack<TaskRespBean> mCallBack;

        TaskRunnable(TaskReqBean taskReqBean, HttpCallBack<TaskRespBean> callBack) {
            mTaskReqBean = taskReqBean;
            mCallBack = callBack;
        }

        @Override
        public void run() {
            // A null request bean does nothing, and the callback is then never passed on.
            if (mTaskReqBean != null) {
                List<HttpPair> params = new ArrayList<HttpPair>();
                params.add(new HttpPair("uid", mTaskReqBean.uid));
                // taskid is sent as its decimal string, so SendDanMu becomes "9".
                params.add(new HttpPair("taskid", String.valueOf(mTaskReqBean.taskid)));
                params.add(new HttpPair("ticket", mTaskReqBean.ticket));

                if (!TextUtils.isEmpty(mTaskReqBean.ext)) {
                    params.add(new HttpPair("ext", mTaskReqBean.ext));
                }
                // submitTask sets mHttp before queueing this runnable, and execute makes that
                // write visible to the pool thread.
                mHttp.post(HttpConstant.TASK.ExeTask, params, mCallBack);
            }
        }
    }
}
