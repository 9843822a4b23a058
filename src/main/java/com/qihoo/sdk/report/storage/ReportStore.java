/*
 * Stores analytics records as JSON documents in files under a report directory, with one data file
 * per upload level, and gathers them into a backup file that the uploader reads. Writers
 * (appendRecord, mergeRecord, saveHeader) lock the data subdirectory, read the current document
 * with loadReport, change it, and write it back through saveReport and writeFile. On the read
 * side, readPayload first calls prepareFiles. That moves data files into the report file, then
 * merges the report file into the backup file record by record through mergeFiles and mergeJson.
 * init must run before getInstance, because the constructor fills the static path fields that
 * every instance method uses.
 */
package com.qihoo.sdk.report.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.filter.FieldFilter;
import com.qihoo.sdk.report.internal.CommonUtils;
import com.qihoo.sdk.report.internal.DailyFlags;
import com.qihoo.sdk.report.internal.FileLock;
import com.qihoo.sdk.report.internal.FileUtils2;
import com.qihoo.sdk.report.internal.JsonBuilder;
import com.qihoo.sdk.report.internal.JsonUtil;
import com.qihoo.sdk.report.internal.ReportConfig;
import com.qihoo.sdk.report.internal.ReportFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据存储逻辑
 */
public class ReportStore implements ReportStorage {
    private final String baseDir;
    /**
     * reportPath, dataPath and backupPath end in the same Base64 package-name segment under
     * report/, data/ and backup/. They are static and assigned by the constructor, so they hold
     * whatever the last constructed instance computed.
     */
    private static String reportPath;
    private static String dataPath;
    private static String backupPath;
    /**
     * Stays empty unless a group name is configured; the listing methods only match on it when a
     * group name is set.
     */
    private static String groupPrefix = "";
    /**
     * Directory handed to every FileLock, so all writers that lock it are serialised against each
     * other.
     */
    private String dataDir = "";

    /**
     * Builds the paths from the configured report directory and the Base64 form of the package
     * name. For example, with group name "g", dataPath is baseDir + "data/g-" + idx, while
     * reportPath and backupPath never include the group.
     */
    private ReportStore(Context context) {
        baseDir = FileUtils2.getReportDir(context);
        // NO_WRAP keeps the encoded package name on a single line, so no line break ends up inside
        // a file name.
        String idx = CommonUtils.bytesToString(Base64.encode(context.getPackageName().getBytes(), Base64.NO_WRAP));
        reportPath = baseDir + "report/" + idx;
        if (!TextUtils.isEmpty(QHConfig.getGroupName())) {
            groupPrefix = baseDir + "data/" + QHConfig.getGroupName() + "-";
            dataPath = groupPrefix + idx;
        } else {
            dataPath = baseDir + "data/" + idx;
        }
        backupPath = baseDir + "backup/" + idx;
        dataDir = ReportConfig.getSubDir(context, "data");
    }

    private static ReportStore instance;


    /**
     * Synchronized so that racing callers create only one instance; the legacy migration runs only
     * on that first creation.
     */
    synchronized public static void init(Context context) {
        if (instance == null) {
            instance = new ReportStore(context);
            // Must follow the constructor, because migrateLegacyLog writes into dataPath, which
            // the constructor sets.
            instance.migrateLegacyLog(context);
        }
    }

    protected void migrateLegacyLog(Context context) {
        // The legacy file sat under log/ with the same Base64 package-name segment as the current
        // files.
        String oldPath = FileUtils2.getReportDir(context) + "log/" + new String(Base64.encode(context.getPackageName().getBytes(), Base64.NO_WRAP));
        //将老版本的数据，合并在新版本中
        migrateFile(oldPath, dataPath);
    }

    /**
     * Moves a file's data to a new path without throwing. If the target exists, the old content is
     * appended and the old file deleted. Otherwise the file is copied and deleted only when
     * copyFile reports success, so a failed copy leaves the old file in place for a later run.
     * Null or empty paths return immediately.
     */
    private static void migrateFile(String oldPath, String newPath) {
        if (oldPath == null || newPath == null || oldPath.length() == 0 || newPath.length() == 0) {
            return;
        }
        try {
            File logFile = new File(oldPath);
            if (logFile.exists()) {
                CommonUtils.log("QHFile", "将" + oldPath + "的数据迁移至" + newPath);
                File reportFile = new File(newPath);
                if (reportFile.exists()) {
                    CommonUtils.log("QHFile", "当前文件大小：" + reportFile.length());
                    // 如果新目录下存在文件
                    CommonUtils.log("QHFile", "upgrade.merge: " + oldPath + "," + newPath);
                    // Appending first and deleting second means a failure in between keeps the
                    // data at the old path rather than losing it.
                    FileUtils2.appendFile(oldPath, newPath);
                    FileUtils2.deleteFile(oldPath);
                } else {
                    CommonUtils.log("QHFile", "当前文件大小：不存在");
                    //直接拷贝过去
                    CommonUtils.log("QHFile", "upgrade.move: " + oldPath + "," + newPath);
                    if (FileUtils2.copyFile(oldPath, newPath)) {
                        FileUtils2.deleteFile(oldPath);
                    }
                }
                CommonUtils.log("QHFile", "迁移完毕：" + reportFile.length());
            }
        } catch (Exception ex) {
            CommonUtils.logError("QHFile", "", ex);
        }
    }

    /**
     * L5 maps to the bare dataPath and every other level gets a suffix; for example L1 gives
     * dataPath + "_L1". That suffix is why the listing methods accept names that start with
     * dataPath and contain "_".
     */
    protected String pathFor(QHStatAgent.DataUploadLevel level) {
        return level == QHStatAgent.DataUploadLevel.L5 ? dataPath : (dataPath + "_" + level.name());
    }


    @Override
    public synchronized void appendRecord(Context context, String logKey, String category, JSONObject record, QHStatAgent.DataUploadLevel level) {
        if (category == null) {
            return;
        }
        FileLock fileLock = new FileLock(dataDir);
        try {
            fileLock.lock();
            String path = pathFor(level);
            JSONObject report = loadReport(path);
            JSONObject record2 = null;
            JSONArray array = null;
            try{
                if (report.has(logKey)) {
                    record2 = report.getJSONObject(logKey);
                } else {
                    record2 = new JSONObject();
                    report.put(logKey, record2);
                }
                if (record2.has(category)) {
                    array = record2.getJSONArray(category);
                } else {
                    array = new JSONArray();
                    record2.put(category, array);
                }
                array.put(record);
            }catch (JSONException e){
                if (CommonUtils.shouldReportError(ReportConfig.getReportKey(context), 2)) {
                    QHStatAgent.onError(context,CommonUtils.stackTraceOf(e), "dcsdk");
                }
                CommonUtils.logError("QHFile", "", e);
            }
            // saveReport's boolean result is dropped, so a write skipped for low storage is not
            // seen by the caller.
            saveReport(path, report);
        } catch (Exception ex) {
            // Remote error reporting goes through CommonUtils.shouldReportError; local logging
            // happens either way.
            if (CommonUtils.shouldReportError(ReportConfig.getReportKey(context), 2)) {
                QHStatAgent.onError(context,CommonUtils.stackTraceOf(ex), "dcsdk");
            }
            CommonUtils.logError("QHFile", "", ex);
        } finally {
            // Unlock and close run in finally, so the lock is released even when loading or saving
            // throws.
            fileLock.unlock();
            fileLock.close();
        }
    }

    @Override
    public synchronized void mergeRecord(Context context, String logKey, JSONObject record, QHStatAgent.DataUploadLevel level) {
        FileLock fileLock = new FileLock(dataDir);
        try {
            fileLock.lock();
            String path = pathFor(level);
            JSONObject report = loadReport(path);
            JsonUtil.putInArray(report, logKey, record);
            saveReport(path, report);
        } catch (Exception ex) {
            if (CommonUtils.shouldReportError(ReportConfig.getReportKey(context), 2)) {
                QHStatAgent.onError(context,CommonUtils.stackTraceOf(ex), "dcsdk");
            }
            CommonUtils.logError("QHFile", "", ex);
        } finally {
            fileLock.unlock();
            fileLock.close();
        }
    }

    /**
     * Throws IllegalArgumentException until init has created the instance.
     */
    public static ReportStorage getInstance() {
        if (instance == null) throw new IllegalArgumentException("must call init");
        return instance;
    }

    @SneakyThrows
    protected JSONObject loadReport(String path) {
        JSONObject report = new JSONObject();
        ReportFile reportFile = new ReportFile(path);
        byte[] buf;
        try {
            // readAll runs inside try/finally so the file handle is closed even if reading throws.
            buf = reportFile.readAll();
        } finally {
            reportFile.close();
        }
        if (buf.length != 0) {
            String str = CommonUtils.decodeToString(buf);
            if (TextUtils.isEmpty(str)) {
                str = "{}";
            }
            report = new JSONObject(str);
            try {
                //对版本进行判断，如果不是这个版本的，需要重新创建一份,覆盖原数据，如果是同版本未上传的数据，修改vn覆盖原数据
                if (report.length() > 0) {
                    if (!report.has("header")) {
                        JSONObject data = QHStatAgent.getClientDataJSONObject(ReportConfig.getContext(), false);
                        //修改版本号
                        data.put("vn", ReportConfig.getCurrentVersion());
                        report.put("header", data);
                        // The comparison is case-insensitive, so versions that differ only in
                        // letter case count as equal.
                        if (!ReportConfig.getStoredVersion().equalsIgnoreCase(ReportConfig.getCurrentVersion())) {
                            //覆盖保存上一版本数据
                            saveReport(path, report);
                            report = new JSONObject();
                            appendToFile(ReportConfig.getContext(), report, path);
                        }
                    } else {
                        JSONObject header = report.getJSONObject("header");
                        if (header.has("vn")) {
                            String vn = header.getString("vn");
                            if (!vn.equalsIgnoreCase(ReportConfig.getStoredVersion())) {
                                report = new JSONObject();
                                appendToFile(ReportConfig.getContext(), report, path);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                CommonUtils.logError("QHFile", "", e);
            }
        }

        return report;
    }

    /**
     * Every saved document gets a header, taken from the client data when none is present. If the
     * encoded text is at least getMaxRecordSize long, an encoded empty object is written after it
     * on a new line. Returns writeFile's result, which is false when storage is low.
     */
    protected boolean saveReport(String path, JSONObject report) {
        try {
            if (!report.has("header")) {
                report.put("header", QHStatAgent.getClientDataJSONObject(ReportConfig.getContext(), false));
            }
        } catch (Exception e) {
            CommonUtils.logError("QHFile", "", e);
        }
        String str = CommonUtils.encodeText(report.toString());
        if (str.length() >= ReportConfig.getMaxRecordSize()) {
            str += "\n" + CommonUtils.encodeText("{}");
        }
        return writeFile(path, str);
    }

    /**
     * Refuses to write when free space is at or below getMinStorageSize, returning false.
     * Otherwise it passes the bytes to ReportFile.append and returns true, closing the file in
     * finally; getBytes uses the platform default charset.
     */
    protected boolean writeFile(String path, String text) {
        CommonUtils.log("QHFile", "写入数据：" + text);
        long FreeSize = FileUtils2.getAvailableSpace();
        if (FreeSize <= ReportConfig.getMinStorageSize()) {
            if (QHStatAgent.isLoggingEnabled()) {
                Log.w("QHFile", "SD卡可用空间不足，放弃本次写入数据!" + FreeSize);
            }
            return false;
        }
        ReportFile reportFile = new ReportFile(path);
        try {
            reportFile.append(text.getBytes());
            return true;
        } finally {
            reportFile.close();
        }
    }

    /**
     * Sums the lengths of listed files longer than 35 bytes, so files at or below that size count
     * as nothing pending. An exception while listing logs the error and returns the sum gathered
     * up to that point.
     */
    private long pendingSize(QHStatAgent.DataUploadLevel level) {
        long pendingSize = 0;
        try {
            List<String> files = listFilesFor(level);
            for (String str : files) {
                File temp = new File(str);
                if (temp.length() > 35) {
                    pendingSize += temp.length();
                }
            }
        } catch (Exception ex) {
            CommonUtils.logError("QHFile", "", ex);
        }
        return pendingSize;
    }

    //发送数据前,判断一下发送策略
    @Override
    public boolean isSendable(Context context) {
        String path = backupPath;
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(dataPath)) return true;

        File fp = new File(path);
        long pending = pendingSize(QHStatAgent.DataUploadLevel.L5);

        if ((fp.exists() || pending > 0) && (fp.length() > 35 || pending > 35)) {
            return false;
        }

        try {
            if (!isSentToday(context)) {
                //检查本地存储空间是否小于预设值，不满足直接return false
                long FreeSize = FileUtils2.getAvailableSpace();
                if (FreeSize <= ReportConfig.getMinStorageSize()) {
                    CommonUtils.log("QHFile", "FreeSize=" + FreeSize + "," + "getMinStorageSize=" + ReportConfig.getMinStorageSize());
                    return false;
                }
            }
        } catch (Exception ex) {
            CommonUtils.logError("QHFile", "", ex);
        }
        return true;
    }

    /**
     * Reads the daily flag stored under the LastSendDate key name through DailyFlags.
     */
    private boolean isSentToday(Context context) {
        return DailyFlags.isSent(context, DailyFlags.SendStateKey.LastSendDate.name());
    }

    /**
     * Reads the file's current bytes, adds a newline and the encoded record, and hands the
     * combined text to writeFile. Failures are reported and logged, never thrown. It is
     * synchronized on the instance like the other writers.
     */
    private synchronized void appendToFile(Context context, JSONObject record, String path) {
        try {
            String str = CommonUtils.encodeText(record.toString());
            ReportFile reportFile = new ReportFile(path);
            String buf;
            try {
                buf = CommonUtils.bytesToString(reportFile.readAll());
            } finally {
                reportFile.close();
            }
            String temp = buf + "\n" + str;
            writeFile(path, temp);
        } catch (Exception ex) {
            if (CommonUtils.shouldReportError(ReportConfig.getReportKey(context), 2)) {
                QHStatAgent.onError(context,CommonUtils.stackTraceOf(ex), "dcsdk");
            }
            CommonUtils.logError("QHFile", "", ex);
        }
    }

    @Override
    public byte[] readPayload(Context context) {
        ReportFile reportFile = null;
        try {
            prepareFiles();
            reportFile = new ReportFile(backupPath);
            byte[] buf = reportFile.readRecord(0);
            if (buf != null && buf.length >= 35) {
                return buf;
            }
            try {
                if (!isSentToday(context)) {
                    long FreeSize = FileUtils2.getAvailableSpace();
                    if (FreeSize <= ReportConfig.getMinStorageSize()) {
                        CommonUtils.log("QHFile", "FreeSize=" + FreeSize + "," + "getMinStorageSize=" + ReportConfig.getMinStorageSize());
                        JSONObject header = JsonBuilder.buildHeaderJson(context, FreeSize);
                        return CommonUtils.encodeBytes(header.toString());
                    }
                }
            } catch (Exception ex) {
                CommonUtils.logError("QHFile", "", ex);
            }
            // Reached only when the first record was too short; truncate(1) runs only when the
            // file holds more than one record.
            if (reportFile.size() > 1) {
                reportFile.truncate(1);
            }
            return new byte[0];
        } catch (Exception ex) {
            CommonUtils.logError("QHFile", "", ex);
        } finally {
            reportFile.close();
        }
        return new byte[0];
    }

    @Override
    public boolean clearReport(Context context) {
        try {
            ReportFile reportFile = new ReportFile(backupPath);
            try {
                reportFile.truncate(1);
            } finally {
                reportFile.close();
            }
        } catch (Exception ex) {
            CommonUtils.logError("QHFile", "", ex);
        }
        return false;
    }

    @SneakyThrows
    public static boolean mergeJson(JSONObject src, JSONObject dest) {
        if (dest.has("header") && src.has("header")) {
            return false;
        } else if (dest.has("type") && src.has("type")) {
            if (dest.getLong("type") > 0 && src.getLong("type") > 0) {
                return false;
            }
        } else if (dest.has("type")) {
            if (dest.getLong("type") == 1) {
                return false;
            }
        } else if (src.has("type")) {
            if (src.getLong("type") == 1) {
                return false;
            }
        }
        Iterator<String> keys = src.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // Header and type from src overwrite dest's values instead of being combined.
                if (key.equalsIgnoreCase("header")) {
                    dest.put(key, src.getJSONObject(key));
                } else if (key.equalsIgnoreCase("type")) {
                    dest.put(key, src.get(key));
                } else {
                    // Array values are added element by element through JsonUtil.putInArray; each
                    // element must be an object, or the key is abandoned at the first failure.
                    if (JSONArray.class.isInstance(src.get(key))) {
                        JSONArray array = src.getJSONArray(key);
                        for (int l = 0; l < array.length(); l++) {
                            JsonUtil.putInArray(dest, key, array.getJSONObject(l));
                        }
                    } else {
                        // A value that is neither an array nor an object makes getJSONObject
                        // throw; the catch below logs it and moves on to the next key.
                        JSONObject obj = src.getJSONObject(key);
                        if (dest.has(key)) {
                            JSONObject temp = dest.getJSONObject(key);
                            // Only array members of the nested object are merged into dest's
                            // object; any other members of src's object are dropped when dest
                            // already has the key.
                            Iterator<String> it = obj.keys();
                            while (it.hasNext()) {
                                String key2 = it.next();
                                if (JSONArray.class.isInstance(obj.get(key2))) {
                                    JSONArray array = obj.getJSONArray(key2);
                                    for (int k = 0; k < array.length(); k++) {
                                        JsonUtil.putInArray(temp, key2, array.getJSONObject(k));
                                    }
                                }
                            }
                        } else {
                            dest.put(key, obj);
                        }
                    }
                }
            } catch (JSONException e) {
                CommonUtils.logError("QHFile", "", e);
            }
        }
        return true;
    }

    /**
     * Reads the whole big file into a working document bigRecord. It starts empty when the file
     * has at least getMaxRecordSize bytes (with bigIsLatest set), is under 35 bytes, or fails to
     * parse. Each non-empty record of the small file is then merged into bigRecord with mergeJson.
     * The small file is deleted at the end, and both handles are closed in finally.
     */
    public static void mergeFiles(String smallPath, String bigPath) {
        int merges = 0;

        ReportFile smallFile = new ReportFile(smallPath);
        ReportFile bigFile = new ReportFile(bigPath);
        try {
            CommonUtils.log("QHFile", "共有" + smallFile.size() + "条数据待合并，待上报数据" + bigFile.size() + "条");
            byte[] bytes;
            JSONObject bigRecord = null;
            boolean bigIsLatest = false;
            try{
                bytes = bigFile.readAll();
                if (bytes.length >= ReportConfig.getMaxRecordSize()) {
                    bigRecord = new JSONObject();
                    bigIsLatest = true;
                } else if (bytes.length < 35) {
                    bigRecord = new JSONObject();
                    bigIsLatest = false;
                } else {
                    String str = CommonUtils.decodeToString(bytes);
                    bigRecord = new JSONObject(str);
                    bigIsLatest = false;
                }
            }catch (Exception e){
                CommonUtils.logError("QHFile", "", e);
                bigRecord = new JSONObject();
                bigIsLatest = false;
            }

            // smallFile.size() is read again on each pass, so the loop runs over the record count
            // reported at that moment.
            for (int i = 0; i < smallFile.size(); i++) {
                bytes = smallFile.readRecord(i);
                try {
                    String str = CommonUtils.decodeToString(bytes);
                    // Records that decode to "{}" or an empty string are skipped, including the
                    // empty objects that saveHeader and saveReport add.
                    if (str.equals("{}") || str.equals("")) {
                        continue;
                    }
                    JSONObject record = new JSONObject(str);
                    boolean config = mergeJson(record, bigRecord);
                    if (config) {  //如果可以合并就 合并
                        merges++;
                        byte[] data = CommonUtils.encodeBytes(bigRecord.toString());
                        // When bigIsLatest is set, the merged result goes through removeRecord
                        // instead of append, and the flag is cleared so later merges append.
                        if (bigIsLatest) {
                            bigFile.removeRecord(data);
                            bigIsLatest = false;
                        } else {
                            bigFile.append(data);
                        }

                        // Once the encoded merged record reaches getMaxRecordSize, merging starts
                        // over from an empty document with bigIsLatest set.
                        if (data.length >= ReportConfig.getMaxRecordSize()) {
                            bigRecord = new JSONObject();
                            bigIsLatest = true;
                        }
                    } else { //不可以合并的情况
                        bigFile.removeRecord(bytes);
                        if (bytes.length >= ReportConfig.getMaxRecordSize()) {
                            bigIsLatest = true;
                            bigRecord = new JSONObject();
                        } else {
                            bigRecord = record;
                            bigIsLatest = false;
                        }
                    }
                    // Runs after every record, whether it merged or not; a failure on one record
                    // is logged and the loop continues with the next.
                    bigFile.clear();
                } catch (Exception e) {
                    CommonUtils.logError("QHFile", "", e);
                }
            }
            // The small file is deleted even when some of its records failed to parse or merge.
            FileUtils2.deleteFile(smallPath);
            CommonUtils.log("QHFile", "完成" + merges + "条数据的合并，合并后有" + bigFile.size() + "条");
        } finally {
            smallFile.close();
            bigFile.close();
        }


    }

    /**
     * Prepares the files for upload and returns false when a path is empty or storage is low. It
     * creates missing parent directories. Under low storage it deletes every listed data file plus
     * the backup and report files. Otherwise it moves qualifying data files into the report file,
     * then moves the report file into the backup, and returns true.
     */
    private boolean prepareFiles() {
        if (QHStatAgent.isLoggingEnabled()) {
            Log.i("QHFile", "check report file");
        }
        if (TextUtils.isEmpty(dataPath)) {
            return false;
        }
        File fp = new File(dataPath);
        File parent = fp.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        if (TextUtils.isEmpty(backupPath)) {
            return false;
        }
        File fpBak = new File(backupPath);
        File fpBakParent = fpBak.getParentFile();
        if (!fpBakParent.exists()) {
            fpBakParent.mkdirs();
        }
        if (TextUtils.isEmpty(reportPath)) {
            return false;
        }
        File fpReport = new File(reportPath);
        File fpRreportParent = fpReport.getParentFile();
        if (!fpRreportParent.exists()) {
            fpRreportParent.mkdirs();
        }

        // At or below the minimum free space, all pending data is discarded rather than kept.
        long FreeSize = FileUtils2.getAvailableSpace();
        if (FreeSize <= ReportConfig.getMinStorageSize()) {
            List<String> files = listLogFiles();
            for (String str : files) {
                File temp = new File(str);
                temp.delete();
            }
            fpBak.delete();
            fpReport.delete();
            return false;
        }

        // After this step the backup normally exists, so the copy branch further down runs only if
        // creating it failed.
        if (!fpBak.exists()) {
            try {
                fpBak.createNewFile();
            } catch (IOException e) {
                CommonUtils.logError("QHFile", "", e);
            }
        }
        // Each listed data file of at least 35 bytes is moved into the report file: appended then
        // deleted if the report exists, otherwise copied and deleted only on a successful copy.
        try {
            List<String> files = listFilesFor(QHStatAgent.DataUploadLevel.L5);
            for (String str : files) {
                File fLog = new File(str);
                if (fLog.exists() && fLog.length() >= 35) {
                    // The lock is taken per file rather than around the whole loop, so writers can
                    // run between moves.
                    FileLock fileLock = new FileLock(dataDir);
                    try {
                        fileLock.lock();
                        if (fpReport.exists()) {
                            if (QHStatAgent.isLoggingEnabled()) {
                                Log.i("QHFile", "log report merge");
                            }
                            FileUtils2.appendFile(fLog.getAbsolutePath(), fpReport.getAbsolutePath());
                            FileUtils2.deleteFile(fLog.getAbsolutePath());
                        } else {
                            if (QHStatAgent.isLoggingEnabled()) {
                                Log.i("QHFile", "log copy to report");
                            }
                            if (FileUtils2.copyFile(fLog.getAbsolutePath(), fpReport.getAbsolutePath())) {
                                FileUtils2.deleteFile(fLog.getAbsolutePath());
                            }
                        }
                    } catch (Exception ex) {
                        CommonUtils.logError("QHFile", "", ex);
                    } finally {
                        fileLock.unlock();
                        fileLock.close();
                    }
                }
            }
        } catch (Exception ex) {
            // Failures in the loop are sent to onError when allowed; the inner empty catch keeps a
            // failure of the error reporting itself from escaping prepareFiles.
            try {
                if (CommonUtils.shouldReportError(ReportConfig.getReportKey(ReportConfig.getContext()), 2)) {
                    QHStatAgent.onError(ReportConfig.getContext(),CommonUtils.stackTraceOf(ex), "dcsdk");
                }
            } catch (Exception e) {

            }
        }

        try {
            List<String> files = listFilesFor(QHStatAgent.DataUploadLevel.L1);
            for (String str : files) {
                // 检查最近的发送时间
                // 计算下最近的发送日期，低优先级的不是每次都发
                QHStatAgent.DataUploadLevel level = QHStatAgent.DataUploadLevel.L1;
                // The interval comes from CommonUtils.getUploadInterval. DailyFlags.shouldMerge
                // decides with it whether to move now, and when it says no, the data stays for a
                // later call.
                long delayTime = CommonUtils.getUploadInterval(ReportConfig.getContext(), level);
                boolean isMerge = DailyFlags.shouldMerge(ReportConfig.getContext(), level.name(), delayTime);
                CommonUtils.log("QHFile", "Level:" + level.name() + "," + "Interval:" + delayTime + "," + "IsMerge:" + isMerge);
                if (!isMerge) {
                    continue;
                }
                // The moved file is pathFor(L1), not the listed file str, and unlike the L5 loop
                // this move runs without the FileLock.
                File fLog = new File(pathFor(level));
                if (fLog.exists() && fpReport.exists() && fLog.length() >= 35) {
                    if (QHStatAgent.isLoggingEnabled()) {
                        Log.i("QHFile", "log report merge:" + level.name());
                    }
                    FileUtils2.appendFile(fLog.getAbsolutePath(), fpReport.getAbsolutePath());
                    FileUtils2.deleteFile(fLog.getAbsolutePath());
                } else if (fLog.exists() && fLog.length() >= 35) {
                    if (QHStatAgent.isLoggingEnabled()) {
                        Log.i("QHFile", "log copy to report");
                    }
                    if (FileUtils2.copyFile(fLog.getAbsolutePath(), fpReport.getAbsolutePath())) {
                        FileUtils2.deleteFile(fLog.getAbsolutePath());
                    }
                }

                //记录下最后的时间
                DailyFlags.markDone(ReportConfig.getContext(), level.name());
            }
        } catch (Exception ex) {
            try {
                if (CommonUtils.shouldReportError(ReportConfig.getReportKey(ReportConfig.getContext()), 2)) {
                    QHStatAgent.onError(ReportConfig.getContext(),CommonUtils.stackTraceOf(ex), "dcsdk");
                }
            } catch (Exception e) {
            }
        }

        // An existing backup gets the report merged into it record by record; otherwise the report
        // is copied over and deleted only on success.
        if (fpReport.exists() && fpBak.exists() && fpReport.length() >= 35) {
            if (QHStatAgent.isLoggingEnabled()) {
                Log.i("QHFile", "report backup merge");
            }
            ReportStore.mergeFiles(fpReport.getAbsolutePath(), fpBak.getAbsolutePath());
        } else if (fpReport.exists() && fpReport.length() >= 35) {
            if (QHStatAgent.isLoggingEnabled()) {
                Log.i("QHFile", "log copy to backup");
            }
            if (FileUtils2.copyFile(fpReport.getAbsolutePath(), fpBak.getAbsolutePath())) {
                FileUtils2.deleteFile(fpReport.getAbsolutePath());
            }
        }

        // The size cap is checked after merging, so exceeding getMaxFileSize discards everything
        // waiting in the backup.
        if (fpBak.length() > ReportConfig.getMaxFileSize()) {
            //备份文件超过上限则删除
            fpBak.delete();
        }
        return true;
    }


    @Override
    public void saveHeader(Context context, JSONObject header, long type, QHStatAgent.DataUploadLevel level) {
        FileLock fileLock = new FileLock(dataDir);
        try {
            fileLock.lock();
            String path = pathFor(level);
            if (type == 1) { //type为1时直接追加到文件
                loadReport(path);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("header", header);
                    obj.put("type", type);
                } catch (JSONException e) {
                    CommonUtils.logError("QHFile", "", e);
                }
                appendToFile(context, obj, path);
                //添加一条空数据
                JSONObject temp = new JSONObject();
                appendToFile(context, temp, path);
            } else {
                JSONObject report = loadReport(path);
                try {
                    if (report.has("header")) {
                        JSONObject obj = new JSONObject();
                        obj.put("header", header);
                        if (type > 0) {
                            obj.put("type", type);
                        }
                        appendToFile(context, obj, path);
                    } else {
                        report.put("header", header);
                        if (type > 0) {
                            report.put("type", type);
                        }
                        saveReport(path, report);
                    }
                } catch (JSONException e) {
                    CommonUtils.logError("QHFile", "", e);
                }
            }
        } catch (Exception ex) {
            if (CommonUtils.shouldReportError(ReportConfig.getReportKey(context), 2)) {
                QHStatAgent.onError(context,CommonUtils.stackTraceOf(ex), "dcsdk");
            }
            CommonUtils.logError("QHFile", "", ex);
        } finally {
            fileLock.unlock();
            fileLock.close();
        }
    }

    /**
     * Lists the files beside dataPath: dataPath itself (compared ignoring case), names starting
     * with dataPath that contain "_" such as the level files, and, when a group name is set, every
     * file starting with groupPrefix. A directory that cannot be listed gives an empty list.
     */
    protected List listLogFiles() {
        List<String> result = new ArrayList();
        File fp = new File(dataPath);
        // 获取父目录
        File parent = fp.getParentFile();
        File[] listFiles = parent.listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                String path = file.getAbsolutePath().toLowerCase();
                if (file.isFile() && (path.equalsIgnoreCase(dataPath) || (path.startsWith(dataPath.toLowerCase()) && path.contains("_")))) {
                    result.add(file.getAbsolutePath());
                } else if (file.isFile() && QHConfig.getGroupName().length() > 0 &&
                        path.startsWith(groupPrefix.toLowerCase())) {
                    result.add(file.getAbsolutePath());
                }
            }
        }
        return result;
    }

    /**
     * Uses the same matching rules as listLogFiles, with TextUtils.isEmpty as the group-name
     * check.
     */
    protected List listFilesFor(QHStatAgent.DataUploadLevel level) {
        List<String> result = new ArrayList();
        File fp = new File(dataPath);
        // 获取父目录
        File parent = fp.getParentFile();
        File[] listFiles = parent.listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                String path = file.getAbsolutePath().toLowerCase();
                if (file.isFile() && (path.equalsIgnoreCase(dataPath) || (path.startsWith(dataPath.toLowerCase()) && path.contains("_")))) {
                    result.add(file.getAbsolutePath());
                } else if (file.isFile() && !TextUtils.isEmpty(QHConfig.getGroupName()) && path.startsWith(groupPrefix.toLowerCase())) {
                    result.add(file.getAbsolutePath());
                }
            }
        }
        return result;
    }


    @SneakyThrows
    public void filterHeader(JSONObject json, FieldFilter fieldFilter) {

        if (json.has("header")) {
            JSONObject header = json.getJSONObject("header");
            if (!fieldFilter.isEnabled(3)) {
                header.remove("bo");
            }
            if (!fieldFilter.isEnabled(4)) {
                header.remove("br");
            }
            if (!fieldFilter.isEnabled(2)) {
                header.remove("co");
            }
            if (!fieldFilter.isEnabled(13)) {
                header.remove("cp");
            }
            if (!fieldFilter.isEnabled(9)) {
                header.remove("im");
            }
            if (!fieldFilter.isEnabled(6)) {
                header.remove("u");
            }
            if (!fieldFilter.isEnabled(10)) {
                header.remove("la");
            }
            if (!fieldFilter.isEnabled(15)) {
                header.remove("lt");
            }
            if (!fieldFilter.isEnabled(14)) {
                header.remove("lo");
            }
            if (!fieldFilter.isEnabled(7)) {
                header.remove("ma");
            }
            if (!fieldFilter.isEnabled(5)) {
                header.remove("mf");
            }
            if (!fieldFilter.isEnabled(0)) {
                header.remove("mo");
            }
            if (!fieldFilter.isEnabled(1)) {
                header.remove("op");
            }
            if (!fieldFilter.isEnabled(8)) {
                header.remove("tag");
            }
        }
    }

    @Override
    public void filterAll(Context context, FieldFilter fieldFilter) {
        FileLock fileLock = new FileLock(dataDir);
        try {
            fileLock.lock();
            List<String> files = listLogFiles();
            for (String str : files) {
                JSONObject report = loadReport(str);
                filterHeader(report, fieldFilter);
                saveReport(str, report);
            }
        } catch (Exception ex) {
            if (CommonUtils.shouldReportError(ReportConfig.getReportKey(context), 2)) {
                QHStatAgent.onError(context,CommonUtils.stackTraceOf(ex), "dcsdk");
            }
            CommonUtils.logError("QHFile", "", ex);
        } finally {
            fileLock.unlock();
            fileLock.close();
        }
    }

    @Override
    public void removeKey(Context context, String key) {
        FileLock fileLock = new FileLock(dataDir);
        try {
            fileLock.lock();
            List<String> files = listLogFiles();
            for (String str : files) {
                JSONObject report = loadReport(str);
                if (report.has(key)) {
                    report.remove(key);
                    saveReport(str, report);
                }
            }
        } catch (Exception ex) {
            if (CommonUtils.shouldReportError(ReportConfig.getReportKey(context), 2)) {
                QHStatAgent.onError(context,CommonUtils.stackTraceOf(ex), "dcsdk");
            }
            CommonUtils.logError("QHFile", "", ex);
        } finally {
            fileLock.unlock();
            fileLock.close();
        }
    }
}
