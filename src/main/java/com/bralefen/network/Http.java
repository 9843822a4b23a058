/*
 * Sends the app's HTTP requests on a shared pool of daemon threads and turns each answer into
 * calls on the given HttpCallBack. get, post, postEncrypt, upload and download only build a URL
 * and an optional Body, then pass them to send. send registers a fresh HttpHandler in mRunning,
 * queues execute on the pool and returns an HttpTask around that handler. execute writes the body,
 * checks the status, and either saves the answer to a file or hands its UTF-8 text to
 * handleAnswer, which separates server errors from successes. succeed and fail recheck the
 * handler's cancel flag, so reset also stops deliveries still pending.
 */
package com.bralefen.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bralefen.user.UserUtils;
import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.engine.http.adapter.HttpTask;
import com.engine.utils.HttpEncryptUtils;
import com.engine.utils.JSONUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 访问服务器。
 * <p>
 * Each call runs on a worker thread and returns at once with an {@link HttpTask} that can cancel it.
 * The user's token (when logged in) is added to the parameters unless the caller gave one.
 * The answer is handed to the callback as described in {@link HttpCallBack}:
 * asyncSuccess on the worker thread, then onSuccess on the main thread; onFailure on the main
 * thread for a transport error (errno -1) or a non-zero errno in the answer.
 */
public class Http {

    /**
     * Milliseconds: 15 s to connect and 30 s of silence per read; either timeout ends as an
     * IOException and so as errno -1.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    private static final String CHARSET = "UTF-8";

    /** errno handed to onFailure when no usable answer arrived */
    public static final int ERRNO_NETWORK = -1;

    /** name of the common parameter carrying the user's token */
    public static final String PARAM_TOKEN = "token";

    /** name of the form field carrying the encrypted parameters of postEncrypt */
    public static final String PARAM_ENCRYPTED = "data";

    /**
     * Shared by all Http instances. A cached pool starts a thread whenever none is idle, so
     * requests run side by side instead of queuing, and daemon threads do not keep the process
     * alive.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Http #" + mCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Handles of queued or running requests: added in send before queueing and removed in a
     * finally when the worker ends, so reset covers a request from the moment send returns.
     */
    private final Set<HttpHandler> mRunning = Collections.synchronizedSet(new HashSet<HttpHandler>());

    public HttpTask get(String url, List<HttpPair> params, HttpCallBack cb) {
        String query = encodeForm(withToken(params));
        if (query.length() > 0) {
            if (url.indexOf('?') < 0) {
                url = url + "?" + query;
            } else if (url.endsWith("?") || url.endsWith("&")) {
                url = url + query;
            } else {
                url = url + "&" + query;
            }
        }
        return send("GET", url, null, null, cb);
    }

    public HttpTask post(String url, List<HttpPair> params, HttpCallBack cb) {
        return send("POST", url, new FormBody(encodeForm(withToken(params))), null, cb);
    }

    /**
     * Posts the parameters as one JSON object, encrypted with
     * {@link HttpEncryptUtils#encryptWithAESAndBase64}, in the form field {@value #PARAM_ENCRYPTED}.
     * The answer is not read: the callback gets it, still encrypted, in ResponseInfo.data.
     */
    public HttpTask postEncrypt(String url, HashMap<String, Object> params, HttpCallBack cb) {
        // A new map, so adding the token never changes the caller's map.
        HashMap<String, Object> all = new HashMap<String, Object>();
        if (params != null) {
            all.putAll(params);
        }
        String token = UserUtils.getUserToken();
        // A token key the caller put in wins whatever its value; the stored token is added only
        // when non-empty.
        if (!TextUtils.isEmpty(token) && !all.containsKey(PARAM_TOKEN)) {
            all.put(PARAM_TOKEN, token);
        }
        String encrypted = HttpEncryptUtils.encryptWithAESAndBase64(new JSONObject(all).toString());
        List<HttpPair> form = new ArrayList<HttpPair>();
        form.add(new HttpPair(PARAM_ENCRYPTED, encrypted));
        // encodeForm percent-encodes the Base64 text, so its '+', '/' and '=' arrive as %2B, %2F
        // and %3D and decode back unchanged.
        return send("POST", url, new FormBody(encodeForm(form)), null, cb);
    }

    /**
     * Posts the parameters and the file as multipart/form-data, the file under the field name fileField.
     */
    public HttpTask upload(String url, List<HttpPair> params, String fileField, File file, HttpCallBack cb) {
        return send("POST", url, new MultipartBody(withToken(params), fileField, file), null, cb);
    }

    /**
     * Saves what url answers to targetPath; ResponseInfo.result is the saved File.
     */
    public HttpTask download(String url, String targetPath, HttpCallBack<File> cb) {
        return send("GET", url, null, new File(targetPath), cb);
    }

    /**
     * Cancels every request of this Http that is still running (used at logout).
     */
    public void reset() {
        HttpHandler[] running;
        // Copies under the set's own lock, as iterating a synchronized set requires, then cancels
        // outside it so workers removing their handler are not held up.
        synchronized (mRunning) {
            running = mRunning.toArray(new HttpHandler[mRunning.size()]);
        }
        for (HttpHandler handler : running) {
            handler.cancel();
        }
    }

    /**
     * Returns a new list of the caller's pairs without null pairs or null names, plus the stored
     * token only when no pair is named token. Example with stored token T: [a=1] becomes [a=1,
     * token=T], [a=1, token=X] stays as it is, null params gives [token=T].
     */
    private List<HttpPair> withToken(List<HttpPair> params) {
        List<HttpPair> all = new ArrayList<HttpPair>();
        boolean hasToken = false;
        if (params != null) {
            for (HttpPair pair : params) {
                if (pair == null || pair.getName() == null) {
                    continue;
                }
                if (PARAM_TOKEN.equals(pair.getName())) {
                    hasToken = true;
                }
                all.add(pair);
            }
        }
        String token = UserUtils.getUserToken();
        if (!hasToken && !TextUtils.isEmpty(token)) {
            all.add(new HttpPair(PARAM_TOKEN, token));
        }
        return all;
    }

    /**
     * Joins URL-encoded name=value pairs with '&'; a null value leaves just name=. Example: [a="x
     * y", b=null] gives a=x+y&b=, and an empty list gives an empty string. The list and all names
     * must be non-null, as withToken's output is.
     */
    private static String encodeForm(List<HttpPair> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (HttpPair pair : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), CHARSET));
                sb.append('=');
                if (pair.getValue() != null) {
                    sb.append(URLEncoder.encode(pair.getValue(), CHARSET));
                }
            }
        } catch (IOException e) {
            // UTF-8 is always supported
        }
        return sb.toString();
    }

    private HttpTask send(final String method, final String url, final Body body, final File target,
                          final HttpCallBack cb) {
        final HttpHandler handler = new HttpHandler();
        mRunning.add(handler);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    execute(handler, method, url, body, target, cb);
                } finally {
                    mRunning.remove(handler);
                }
            }
        });
        return new HttpTask(handler);
    }

    @SuppressWarnings("unchecked")
    private void execute(HttpHandler handler, String method, String url, Body body, File target, HttpCallBack cb) {
        // A request cancelled before a pool thread took it ends here with no callback at all.
        if (handler.isCancelled()) {
            return;
        }
        HttpURLConnection conn = null;
        String text = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            handler.setConnection(conn);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", body.getContentType());
                // The body is streamed with a declared length instead of buffered whole, so
                // writeTo must write exactly getLength bytes or the connection fails with an
                // IOException.
                conn.setFixedLengthStreamingMode((int) body.getLength());
                OutputStream out = conn.getOutputStream();
                try {
                    body.writeTo(out);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            // Any status outside 200-299 fails with errno -1 and the body is not read; e.g. 404
            // gives "HTTP 404 Not Found" when the server sends that reason phrase.
            if (code < 200 || code >= 300) {
                throw new HttpException(code, "HTTP " + code + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            try {
                if (target != null) {
                    saveTo(in, target);
                } else {
                    text = readText(in);
                }
            } finally {
                in.close();
            }
        } catch (HttpException e) {
            fail(handler, cb, e, e.getMessage(), ERRNO_NETWORK);
            return;
        } catch (IOException e) {
            // Removes a partly written download so no truncated file stays at targetPath.
            if (target != null) {
                target.delete();
            }
            // Wrapped so onFailure gets a non-null error; the message is e.toString(), which
            // starts with the exception's class name.
            fail(handler, cb, new HttpException(e.toString(), e), e.toString(), ERRNO_NETWORK);
            return;
        } finally {
            handler.setConnection(null);
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (target != null) {
            succeed(handler, cb, new ResponseInfo<File>(target, null));
        } else {
            handleAnswer(handler, cb, text);
        }
    }

    /**
     * A typed callback gets the envelope mapped onto its class; a raw one gets the body as it is,
     * unless the body is a plain JSON answer with a non-zero errno.
     */
    @SuppressWarnings("unchecked")
    private void handleAnswer(HttpHandler handler, HttpCallBack cb, String text) {
        if (cb == null) {
            return;
        }
        JSONObject json = null;
        try {
            // nextValue reads only the first value: an object sets json, while an array, number or
            // string leaves it null; text that is not JSON, an empty body included, throws and
            // also leaves json null.
            Object value = new JSONTokener(text).nextValue();
            if (value instanceof JSONObject) {
                json = (JSONObject) value;
            }
        } catch (JSONException e) {
            // not JSON: an encrypted answer, or a bad one
        }
        // A non-zero errno fails even for raw callbacks, and a missing errno counts as 0. Example:
        // {"errno":1001,"errmsg":"m"} calls onFailure(null, "m", 1001); the null error tells it
        // apart from transport failures.
        if (json != null && json.optInt("errno", 0) != 0) {
            fail(handler, cb, null, json.optString("errmsg"), json.optInt("errno"));
            return;
        }
        Class resultClass = cb.getResultClass();
        // Raw callback: result stays null and data holds the text exactly as received, JSON or
        // not.
        if (resultClass == null) {
            succeed(handler, cb, new ResponseInfo<Object>(null, text));
            return;
        }
        if (json == null) {
            fail(handler, cb, new HttpException(0, "not a JSON answer"), "not a JSON answer", ERRNO_NETWORK);
            return;
        }
        Object result;
        try {
            // Any exception from the mapping, checked or not, becomes errno -1 instead of escaping
            // the worker thread.
            result = JSONUtils.fromEnvelope(resultClass, json);
        } catch (Exception e) {
            fail(handler, cb, new HttpException(e.toString(), e), e.toString(), ERRNO_NETWORK);
            return;
        }
        succeed(handler, cb, new ResponseInfo<Object>(result, text));
    }

    @SuppressWarnings("unchecked")
    private static void succeed(final HttpHandler handler, final HttpCallBack cb, final ResponseInfo info) {
        if (cb == null || handler.isCancelled()) {
            return;
        }
        cb.asyncSuccess(info);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) {
                    cb.onSuccess(info);
                }
            }
        });
    }

    private static void fail(final HttpHandler handler, final HttpCallBack cb, final HttpException error,
                             final String msg, final int errno) {
        if (cb == null || handler.isCancelled()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) {
                    cb.onFailure(error, msg, errno);
                }
            }
        });
    }

    /**
     * Collects every byte before decoding, so a UTF-8 character split across two reads still
     * decodes correctly.
     */
    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(CHARSET);
    }

    /**
     * Missing parent directories are created first; an existing file at target is overwritten.
     */
    private static void saveTo(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    /**
     * A payload of known length; getLength must equal the bytes writeTo writes, since execute
     * declares it as the content length.
     */
    private interface Body {
        String getContentType();

        long getLength();

        void writeTo(OutputStream out) throws IOException;
    }

    private static class FormBody implements Body {
        private final byte[] mBytes;

        FormBody(String form) {
            byte[] bytes;
            try {
                bytes = form.getBytes(CHARSET);
            } catch (IOException e) {
                bytes = form.getBytes();
            }
            mBytes = bytes;
        }

        @Override
        public String getContentType() {
            return "application/x-www-form-urlencoded; charset=" + CHARSET;
        }

        @Override
        public long getLength() {
            return mBytes.length;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            out.write(mBytes);
        }
    }

    /**
     * Head and tail are precomputed and only the file is streamed. The tail is 52 bytes: CRLF, two
     * dashes, the 44-character boundary, two dashes, CRLF; so a 300-byte head and a 10,000-byte
     * file give a length of 10,352.
     */
    private static class MultipartBody implements Body {
        /**
         * The 32 hex characters of a random UUID make it unlikely the boundary appears inside the
         * file's bytes.
         */
        private final String mBoundary = "----bralefen" + UUID.randomUUID().toString().replace("-", "");
        private final byte[] mHead;
        private final byte[] mTail;
        private final File mFile;

        MultipartBody(List<HttpPair> params, String fileField, File file) {
            mFile = file;
            StringBuilder sb = new StringBuilder();
            for (HttpPair pair : params) {
                sb.append("--").append(mBoundary).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"").append(pair.getName()).append("\"\r\n\r\n");
                sb.append(pair.getValue() == null ? "" : pair.getValue()).append("\r\n");
            }
            sb.append("--").append(mBoundary).append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"").append(fileField)
                    .append("\"; filename=\"").append(file.getName()).append("\"\r\n");
            sb.append("Content-Type: application/octet-stream\r\n\r\n");
            byte[] head;
            byte[] tail;
            String end = "\r\n--" + mBoundary + "--\r\n";
            try {
                head = sb.toString().getBytes(CHARSET);
                tail = end.getBytes(CHARSET);
            } catch (IOException e) {
                head = sb.toString().getBytes();
                tail = end.getBytes();
            }
            mHead = head;
            mTail = tail;
        }

        @Override
        public String getContentType() {
            return "multipart/form-data; boundary=" + mBoundary;
        }

        @Override
        public long getLength() {
            // The file's size is read at call time, so the file must not change before writeTo or
            // the declared length no longer matches.
            return mHead.length + mFile.length() + mTail.length;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            // Opening the file before writing anything makes a missing file fail as an IOException
            // before any byte is sent.
            FileInputStream in = new FileInputStream(mFile);
            try {
                out.write(mHead);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                out.write(mTail);
            } finally {
                in.close();
            }
        }
    }
}
