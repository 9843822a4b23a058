/*
 * Finds and deletes screenshot files in the capture directory, whose path FileUtils resolves from
 * the Context. Reading a room's files runs on the caller's thread and returns up to six absolute
 * paths. Both clearing methods post their work to AsyncTask's shared thread pool and return at
 * once. Per-room selection uses a name-prefix filter built from the room id. Any exception inside
 * a background task is caught, and only its stack trace is printed.
 */
package com.bralefen.gift;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bralefen.utils.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class GiftCaptureUtil {

    //读出某个房间的截图，返回文件路径列表，最多6个；没有截图时返回空列表
    //清除图片的方法在后台线程里执行
    public static List<String> getRoomCaptureFiles(Context context, String roomId) {
        List<String> ret = new ArrayList<>();
        String dirPath = FileUtils.getCaptureFilePath(context);
        File dir = new File(dirPath);
        if (dir != null && dir.exists()) {
            RoomFileFilter fileFilter = new RoomFileFilter(roomId);
            File[] fileArray = dir.listFiles(fileFilter);
            // Caps the result at six: nine matches give a length of 6, two give 2. listFiles has
            // no defined order, so which six are returned is not fixed.
            int length = fileArray.length > 6?6 : fileArray.length;
            for (int i = 0; i < length; i++) {
                File file = fileArray[i];
                ret.add(file.getAbsolutePath());
            }
        }
        return ret;
    }

    public static void clearRoomCaptureFiles(final Context context, final String roomId) {
        // The path is resolved before posting, so the Context is only used on the caller's thread.
        // Deletion happens later, and it only covers files present when the task lists the
        // directory.
        final String dirPath = FileUtils.getCaptureFilePath(context);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(dirPath);
                    if (dir != null && dir.exists()) {
                        RoomFileFilter fileFilter = new RoomFileFilter(roomId);
                        File[] fileArray = dir.listFiles(fileFilter);
                        for (File file: fileArray) {
                            FileUtils.deleteFile(file);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static class RoomFileFilter implements FilenameFilter {

        private String prefix = "prefix_";

        public RoomFileFilter(String targetRoomId) {
            // The field's default is always replaced here. Names must start with "capture_"
            // followed by the room id, and matching is by prefix, so room "7" accepts both
            // "capture_7.jpg" and "capture_71.jpg".
            this.prefix = "capture_" + targetRoomId;
        }

        @Override
        public boolean accept(File dir, String name) {
            if (!TextUtils.isEmpty(name)) {
                return name.startsWith(prefix);
            }
            return false;
        }
    }

    public static void clearAllCaptureFiles(final Context context) {
        final String dirPath = FileUtils.getCaptureFilePath(context);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(dirPath);
                    if (dir != null && dir.exists()) {
                        // No filter is applied here, so every entry in the directory is passed to
                        // FileUtils.deleteFile.
                        File[] fileArray = dir.listFiles();
                        for (File file: fileArray) {
                            FileUtils.deleteFile(file);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
