package com.zalratra.yellibbaselibrary;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs a task in the background, one after the other like AsyncTask.execute: onPreExecute on the
 * calling (UI) thread before the work starts, onDoInBackground on a worker thread, onPostExecute
 * with its result on the UI thread.
 */
public class YELAsyncTasks
{
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable runnable)
        {
            // A daemon thread, so a pending task never keeps the process alive
            Thread thread = new Thread(runnable, "YELAsyncTasks");
            thread.setDaemon(true);
            return thread;
        }
    });

    public interface OnSimpleAysncTask
    {
        void onPreExecute();

        String onDoInBackground(String... params);

        void onPostExecute(String result);
    }

    // Shows a progress dialog with title and message while the task runs
    public static void executeSimpleAsyncTask(Context context, String title, String message, OnSimpleAysncTask task)
    {
        executeSimpleAsyncTask(context, title, message, true, task);
    }

    // Without progress the context may be any Context (receivers and widget providers pass theirs)
    public static void executeSimpleAsyncTask(Context context, String title, String message, boolean showProgress, final OnSimpleAysncTask task)
    {
        ProgressDialog progress = null;
        if (showProgress)
        {
            progress = new ProgressDialog(context);
            progress.setTitle(title);
            progress.setMessage(message);
            progress.setCancelable(false);
            progress.show();
        }
        final ProgressDialog progressDialog = progress;

        task.onPreExecute();

        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final String result = task.onDoInBackground();
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (progressDialog != null && progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                        task.onPostExecute(result);
                    }
                });
            }
        });
    }
}
