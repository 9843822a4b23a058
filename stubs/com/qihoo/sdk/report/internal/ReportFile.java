// Stand-in for the Qihoo statistics SDK's ReportFile (not served by any reachable registry): only the
// members this project calls. A data file of records, one per line (records are encoded text with no
// line breaks). The last record is the one being filled: readAll() reads it and append() rewrites it;
// removeRecord() closes it and starts a new one. The records are read once and written through on change.
package com.qihoo.sdk.report.internal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ReportFile {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String path;
    private List<String> records;

    public ReportFile(String path) {
        this.path = path;
    }

    private List<String> load() throws IOException {
        if (records == null) {
            List<String> list = new ArrayList<String>();
            File file = new File(path);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = fis.read(buffer)) > 0) {
                        baos.write(buffer, 0, len);
                    }
                } finally {
                    CommonUtils.closeQuietly(fis);
                }
                String text = new String(baos.toByteArray(), UTF8);
                if (text.length() > 0) {
                    list.addAll(Arrays.asList(text.split("\n", -1)));
                }
            }
            records = list;
        }
        return records;
    }

    private void save() throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < records.size(); i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(records.get(i));
        }
        FileOutputStream fos = new FileOutputStream(file, false);
        try {
            fos.write(sb.toString().getBytes(UTF8));
            fos.flush();
        } finally {
            CommonUtils.closeQuietly(fos);
        }
    }

    private static List<String> split(byte[] data) {
        return Arrays.asList(new String(data, UTF8).split("\n", -1));
    }

    /**
     * 读出最后一条（正在填写的）记录，没有记录时为空数组
     */
    public byte[] readAll() throws IOException {
        List<String> list = load();
        if (list.isEmpty()) {
            return new byte[0];
        }
        return list.get(list.size() - 1).getBytes(UTF8);
    }

    /**
     * 读出第index条记录，不存在时为null
     */
    public byte[] readRecord(int index) {
        try {
            List<String> list = load();
            if (index < 0 || index >= list.size()) {
                return null;
            }
            return list.get(index).getBytes(UTF8);
        } catch (IOException e) {
            CommonUtils.logError("QHFile", "", e);
            return null;
        }
    }

    /**
     * 用data改写最后一条记录（data中的换行另起记录），没有记录时写入第一条
     */
    public void append(byte[] data) {
        try {
            List<String> list = load();
            if (!list.isEmpty()) {
                list.remove(list.size() - 1);
            }
            list.addAll(split(data));
            save();
        } catch (IOException e) {
            CommonUtils.logError("QHFile", "", e);
        }
    }

    /**
     * 记录条数
     */
    public int size() {
        try {
            return load().size();
        } catch (IOException e) {
            CommonUtils.logError("QHFile", "", e);
            return 0;
        }
    }

    /**
     * 去掉最前面的count条记录
     */
    public void truncate(int count) throws IOException {
        List<String> list = load();
        for (int i = 0; i < count && !list.isEmpty(); i++) {
            list.remove(0);
        }
        save();
    }

    /**
     * 结束最后一条记录，把data作为新的记录加在后面
     */
    public void removeRecord(byte[] data) throws IOException {
        load().addAll(split(data));
        save();
    }

    /**
     * 清掉空记录
     */
    public void clear() throws IOException {
        List<String> list = load();
        boolean changed = false;
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            if (it.next().trim().length() == 0) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            save();
        }
    }

    /**
     * 放下读入的记录，下次使用时重新读文件
     */
    public void close() {
        records = null;
    }
}
