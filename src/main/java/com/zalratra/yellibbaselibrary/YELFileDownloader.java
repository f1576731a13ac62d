/*
 * Each call fetches one HTTP address into a file on its own new thread, so separate downloads
 * share no state. Exactly one of onDone or onError is posted per call: any exception thrown on the
 * worker, including from the onProgress callback, ends in onError, and reaching the end of the try
 * block posts onDone.
 */
package com.zalratra.yellibbaselibrary;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads one address to a file on a background thread. onPreExecute runs at once on the
 * calling thread, onProgress on the download thread, onDone (after the file is completely
 * written) and onError on the UI thread. The "yel.server" setting applies as in YELDataUploader.
 */
public class YELFileDownloader
{
    public interface OnDownload
    {
        void onPreExecute();

        void onProgress(int percentage);

        void onDone();

        void onError(String message);
    }

    /**
     * A failure after the file is opened can leave target partly written. The error message passed
     * to onError is the exception's getMessage and may be null.
     */
    public void download(final String url, final File target, final OnDownload onDownload)
    {
        final Handler handler = new Handler(Looper.getMainLooper());

        onDownload.onPreExecute();

        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // A malformed address or an unreachable server throws here and is reported
                    // through onError.
                    HttpURLConnection connection = (HttpURLConnection) YELDataUploader.toServerURL(url).openConnection();
                    try
                    {
                        // The status is checked before the FileOutputStream is created, so a
                        // non-200 reply leaves target untouched.
                        int status = connection.getResponseCode();
                        if (status != HttpURLConnection.HTTP_OK)
                        {
                            throw new Exception("Server returned HTTP " + status + " " + connection.getResponseMessage());
                        }

                        // This is -1 when the server sends no length. Progress is then skipped for
                        // the whole download rather than dividing by zero or a negative total.
                        long total = connection.getContentLengthLong();
                        long received = 0;
                        try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(target))
                        {
                            byte[] buffer = new byte[4096];
                            int count;
                            while ((count = input.read(buffer)) != -1)
                            {
                                output.write(buffer, 0, count);
                                received += count;
                                // The percentage is computed in long before the cast. For example,
                                // 4096 of 10000 bytes gives 409600 / 10000 = 40, with no int
                                // overflow on large files.
                                if (total > 0) onDownload.onProgress((int) (received * 100 / total));
                            }
                        }
                    }
                    finally
                    {
                        // This runs on success and on failure, after try-with-resources has closed
                        // both streams.
                        connection.disconnect();
                    }

                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onDownload.onDone();
                        }
                    });
                }
                catch (final Exception e)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // e is final so the posted Runnable can read it after the worker has
                            // moved on.
                            onDownload.onError(e.getMessage());
                        }
                    });
                }
            }
        }, "YELFileDownloader");
        // A daemon thread, so a pending download never keeps the process alive
        thread.setDaemon(true);
        thread.start();
    }
}
