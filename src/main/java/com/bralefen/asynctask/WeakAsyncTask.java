/*
 * Wraps AsyncTask so that it holds its target only through a WeakReference, which lets the target
 * be collected while the task runs. Each lifecycle callback looks up the target and calls the
 * matching overload that takes the target, but only if the target still exists. When the target is
 * gone the step is skipped, and doInBackground yields null. Subclasses implement
 * doInBackground(target, params) and may override the other overloads.
 */
package com.bralefen.asynctask;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends
        AsyncTask<Params, Progress, Result> {
    protected WeakReference<WeakTarget> mTarget;

    public WeakAsyncTask(WeakTarget target) {
        mTarget = new WeakReference<WeakTarget>(target);
    }

    @Override
    final protected void onPreExecute() {
        final WeakTarget target = mTarget.get();
        if (target != null) {
            onPreExecute(target);
        }
    }

    @Override
    final protected Result doInBackground(final Params... params) {
        final WeakTarget target = mTarget.get();
        // Once a WeakReference is cleared it stays cleared, so a null returned here is never
        // passed on to onPostExecute(target, result).
        return target != null ? doInBackground(target, params) : null;
    }

    @Override
    protected void onProgressUpdate(final Progress... values) {
        final WeakTarget target = mTarget.get();
        if (target != null) {
            onProgressUpdate(target, values);
        }
    }

    @Override
    final protected void onPostExecute(final Result result) {
        final WeakTarget target = mTarget.get();
        if (target != null) {
            onPostExecute(target, result);
        }
    }

    protected void onPreExecute(final WeakTarget target) {
    }

    protected abstract Result doInBackground(final WeakTarget target, Params... params);

    protected void onProgressUpdate(final WeakTarget target, final Progress... values) {
    }

    protected void onPostExecute(final WeakTarget target, final Result result) {
    }
}
