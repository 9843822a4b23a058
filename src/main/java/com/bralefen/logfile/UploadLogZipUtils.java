/*
 * Zips the log folder through LogSave.doZip and posts each zip as a raw request body to a fixed
 * endpoint, deleting a zip only after an HTTP 200 reply. asyncUploadLog runs this pass on a
 * background task, and only when the stored switch is 1 and the network is connected. upload also
 * sends single files for LogSave.singlePointUploadLog. Zips that fail stay in the folder and are
 * returned again by the next doZip.
 */
package com.bralefen.logfile;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.utils.LivingLog;
import com.qihoo.utils.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;

public class UploadLogZipUtils {
    private static final String UPLOAD_URL = "http://logs.example/apiv1/arlog";

    public static void asyncUploadLog() {
        // The switch defaults to 0, so uploads stay off until this version's preference is set to
        // exactly 1.
        if (PreferenceManager.getInt(LogSave.KEY_ZIP_LOG_SWITCH, 0) == 1 && NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    LivingLog.d("logfile", "zip start...");
                    List<String> filePathList = LogSave.doZip();
                    LivingLog.d("logfile", "zip end...");
                    if (filePathList != null && !filePathList.isEmpty()) {
                        LivingLog.d("logfile", "upload start...");
                        for (String path : filePathList) {
                            if (!TextUtils.isEmpty(path)) {
                                File file = new File(path);
                                if (file.exists()) {
                                    upload(file);
                                }
                            }
                        }
                        LivingLog.d("logfile", "upload end...");
                    }
                    return null;
                }
            };
            // Each call creates a new cached thread pool instead of using AsyncTask's default
            // serial executor.
            task.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
        }
    }

    /**
     * Streams the file with its exact length as the body. A non-200 status or an exception leaves
     * the file for a later pass, and the stream is closed in every case.
     */
    public static void upload(File file) {
        FileInputStream fis = null;
        try {
            HttpClient client = HttpConnManager.getHttpClient();
            HttpPost req = new HttpPost(UPLOAD_URL);
            fis = new FileInputStream(file);
            InputStreamEntity inputStreamEntity = new InputStreamEntity(fis, file.length());
            req.setEntity(inputStreamEntity);
            HttpResponse res = client.execute(req);

            if (res.getStatusLine().getStatusCode() == 200) {
                file.delete();
                LivingLog.d("logfile", "delete file");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LivingLog.d("logfile", e.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
