package com.bralefen.network;

import com.engine.utils.HttpEncryptUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A tiny server on 127.0.0.1 for the tests that reach the app's server: records every request (method, path,
 * and the query or form parameters) and answers each path with what the test set (404 where it set nothing).
 */
public class TestServer {

    /** the usual answer of the app's server to a request that went through */
    public static final String OK = "{\"errno\":0,\"errmsg\":\"\",\"data\":{}}";

    /**
     * One recorded request; params merges query and body parameters, and a body value replaces a
     * query value with the same name.
     */
    public static class Request {
        public String method;
        public String path;
        public Map<String, String> params = new HashMap<>();
    }

    /** works out the body of a 200 answer from the request */
    public interface Answer {
        String body(Request request) throws Exception;
    }

    private final HttpServer mServer;
    private final List<Request> mRequests = new ArrayList<>();
    /**
     * Both answer methods set this together with mAnswers, and reset clears both, so a path has
     * both entries or neither.
     */
    private final Map<String, Integer> mStatus = new HashMap<>();
    private final Map<String, Answer> mAnswers = new HashMap<>();
    /**
     * Latches that delay a path's answer; they stay until reset, and once a latch is at zero later
     * requests to that path are not delayed.
     */
    private final Map<String, CountDownLatch> mHolds = new HashMap<>();
    /**
     * Fallback body for paths with no answer of their own; null means those paths get 404.
     */
    private String mOthers;
    /**
     * Text of the most recent body sent, before UTF-8 encoding.
     */
    private String mLastAnswer;

    private TestServer(HttpServer server) {
        mServer = server;
    }

    public static TestServer start(int port) throws IOException {
        // Port 0 lets the system choose a free port, which getPort reports; backlog 0 means the
        // system default.
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final TestServer server = new TestServer(httpServer);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Every path falls under the one context "/", so this handler sees all requests.
                server.handle(exchange);
            }
        });
        // With no executor set, handlers run on the server's own thread, apart from the test
        // thread.
        httpServer.start();
        return server;
    }

    /** starts on a free port and points the app's server-address setting at it */
    public static TestServer startAsAppServer() throws IOException {
        TestServer server = start(0);
        // The value is host and port only, with no scheme.
        System.setProperty(HttpConstant.KEY_SERVER, "127.0.0.1:" + server.getPort());
        return server;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        // Delay 0 closes at once without waiting for exchanges still in progress.
        mServer.stop(0);
    }

    public synchronized void reset() {
        mRequests.clear();
        mStatus.clear();
        mAnswers.clear();
        mHolds.clear();
        mOthers = null;
        mLastAnswer = null;
    }

    public synchronized void answer(String path, int status, String body) {
        mStatus.put(path, status);
        // The lambda captures body, so every request to the path gets the same text.
        mAnswers.put(path, request -> body);
    }

    public synchronized void answer(String path, Answer answer) {
        // A computed answer is always sent with status 200.
        mStatus.put(path, 200);
        mAnswers.put(path, answer);
    }

    /** answers the paths without an answer of their own with 200 and body */
    public synchronized void answerOthers(String body) {
        mOthers = body;
    }

    /** answers with the body encrypted as the app's server does for the wallet requests */
    public void encryptedAnswer(String path, String plainBody) {
        // Not synchronized itself; the answer call it makes takes the lock.
        answer(path, 200, HttpEncryptUtils.encryptWithAESAndBase64(plainBody));
    }

    /** the answer to path waits (at most 5 s) until the returned latch is counted down */
    synchronized CountDownLatch hold(String path) {
        CountDownLatch latch = new CountDownLatch(1);
        mHolds.put(path, latch);
        return latch;
    }

    public synchronized Request last() {
        // Returns null when nothing has been recorded since the last reset.
        return mRequests.isEmpty() ? null : mRequests.get(mRequests.size() - 1);
    }

    /** the last request for path, or null */
    public synchronized Request last(String path) {
        // Scans from the end so the newest match is returned.
        for (int i = mRequests.size() - 1; i >= 0; i--) {
            if (mRequests.get(i).path.equals(path)) {
                return mRequests.get(i);
            }
        }
        return null;
    }

    public synchronized int count(String path) {
        int count = 0;
        for (Request request : mRequests) {
            if (request.path.equals(path)) {
                count++;
            }
        }
        return count;
    }

    synchronized String lastAnswer() {
        return mLastAnswer;
    }

    /** waits at most 5 s until count requests have arrived */
    boolean awaitRequests(int count) throws InterruptedException {
        // Polls every 10 ms and takes the lock only for each check, so the handler thread can add
        // requests in between.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            synchronized (this) {
                if (mRequests.size() >= count) {
                    return true;
                }
            }
            Thread.sleep(10);
        }
        return false;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        // The query is parsed first and the body second, so on a name clash the body value is
        // kept.
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        // The body is read even for GET; an empty body adds nothing.
        parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"), request.params);
        CountDownLatch hold;
        Integer status;
        Answer answer;
        String others;
        // The request is recorded before any hold, so awaitRequests sees it while its answer is
        // still waiting.
        synchronized (this) {
            mRequests.add(request);
            hold = mHolds.get(request.path);
            status = mStatus.get(request.path);
            answer = mAnswers.get(request.path);
            others = mOthers;
        }
        if (hold != null) {
            try {
                // Waits outside the lock so tests can still set and read state; after 5 s the
                // answer is sent anyway.
                hold.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and answers without waiting further.
                Thread.currentThread().interrupt();
            }
        }
        // Starts from the fallback body, replaced below when the path has its own answer.
        String body = others == null ? "" : others;
        if (answer != null) {
            try {
                body = answer.body(request);
            } catch (Exception e) {
                e.printStackTrace();
                // A failing computed answer leaves the handler as an IOException before any status
                // is sent.
                throw new IOException(e);
            }
        } else {
            // With no answer for the path: status 200 with the fallback body, or 404 with an empty
            // body.
            status = others == null ? 404 : 200;
        }
        synchronized (this) {
            mLastAnswer = body;
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        // -1 tells HttpServer there is no body and is used for an empty one, because 0 would mean
        // a chunked body.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        // Closing the stream finishes the exchange.
        out.close();
    }

    /**
     * Splits name=value pairs on &; a pair without = gets an empty value, and decoding turns +
     * into a space and %xx into characters.
     */
    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // A name that repeats keeps its last value.
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads to end of stream, 4096 bytes at a time.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
