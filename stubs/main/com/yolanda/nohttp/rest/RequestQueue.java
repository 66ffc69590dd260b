/*
 * Stand-in for NoHttp's RequestQueue (com.yolanda.nohttp.rest), which no registry here serves: each
 * request runs on a worker thread with HttpURLConnection, and the listener hears onStart, then
 * onSucceed or onFailed, then onFinish, on the main thread.
 */
package com.yolanda.nohttp.rest;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestQueue {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(what);
            }
        });
        // A new thread per request with no cap on how many run at once, whereas NoHttp's queue
        // serves requests from a fixed pool of worker threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(what, request, listener);
            }
        }).start();
    }

    private <T> void request(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        long start = SystemClock.elapsedRealtime();
        int code = -1;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.method.name());
            connection.setConnectTimeout(request.connectTimeout);
            connection.setReadTimeout(request.readTimeout);
            try {
                code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                final T result = request.parse(readAll(connection.getInputStream()));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSucceed(what, new Response<T>(result));
                        listener.onFinish(what);
                    }
                });
            } finally {
                connection.disconnect();
            }
        } catch (final Exception e) {
            final int responseCode = code;
            final long millis = SystemClock.elapsedRealtime() - start;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed(what, request.url, null, e, responseCode, millis);
                    listener.onFinish(what);
                }
            });
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
