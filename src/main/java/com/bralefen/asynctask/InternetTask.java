/*
 * Runs one piece of work in the background for an Activity and passes each stage to an
 * ExecuteTaskInfo callback. SetOnExe runs on the worker thread, while SetProgress and SetOnFinish
 * run on the main thread. Each callback receives the Activity only while it is still reachable.
 * The callback is supplied through execut_task, which stores it before starting the task, so every
 * stage method can see it.
 */
package com.bralefen.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

public class InternetTask extends WeakAsyncTask<String, Integer, Integer, Activity> {
    public interface ExecuteTaskInfo {
        public int SetOnExe(Activity target);

        public void SetOnFinish(int state, Activity target);

        public void SetProgress(int percent, Activity target);
    }

    protected ExecuteTaskInfo m_exe;

    /**
     * 设置当前进度信息
     *
     * @param percent
     */
    public void PublishProgress(int percent) {
        super.publishProgress(percent);
    }

    /**
     * 启动异步任务,默认线程池最大值
     *
     * @param taskobj
     */
    public void execut_task(ExecuteTaskInfo taskobj) {
        m_exe = taskobj;
        // From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread pool
        // executor is named here to let tasks run in parallel; the empty string argument is never
        // read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } catch (Throwable t) {
            }
        } else {
            this.execute("");
        }
    }

    @Override
    protected Integer doInBackground(Activity target, String... params) {
        // Returns -1 when no callback has been set.
        if (m_exe != null)
            return m_exe.SetOnExe(target);
        else
            return -1;
    }

    @Override
    protected void onPostExecute(Activity target, Integer result) {
        // Null results never arrive here: the base class returns null only for a cleared
        // reference, which stays cleared, so this hook is skipped for it.
        if (m_exe != null)
            m_exe.SetOnFinish(result, target);
    }

    @Override
    protected void onProgressUpdate(Activity target, Integer... values) {
        if (m_exe != null)
            m_exe.SetProgress(values[0], target);
    }

    public InternetTask(Activity context) {
        super(context);
    }
}
