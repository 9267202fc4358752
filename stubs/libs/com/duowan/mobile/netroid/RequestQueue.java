// Stand-in for netroid's RequestQueue (com.duowan.mobile.netroid): sends each added request over
// HttpURLConnection on a worker thread and delivers its callbacks on the main thread, in the order
// onPreExecute, then onSuccess or onError, then onFinish; a request cancelled before delivery gets onCancel only.
// The URL rewriter given at construction maps every request URL before it is opened.
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Requests start as soon as they are added, with no start() call and no response cache, unlike
 * netroid's queue, which is started first and can answer from its disk cache.
 */
public class RequestQueue {

    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);

    private final Function<String, String> mUrlRewriter;
    private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "netroid-network");
        t.setDaemon(true);
        return t;
    });

    public RequestQueue(Function<String, String> urlRewriter) {
        mUrlRewriter = urlRewriter;
    }

    public <T> void add(final Request<T> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.add(request);
        }
        postToMain(() -> {
            if (request.getListener() != null) {
                request.getListener().onPreExecute();
            }
        });
        mExecutor.execute(() -> execute(request));
    }

    /** Cancels every request in flight whose tag equals the given one. */
    public void cancelAll(Object tag) {
        List<Request<?>> requests;
        synchronized (mCurrentRequests) {
            requests = new ArrayList<Request<?>>(mCurrentRequests);
        }
        for (Request<?> request : requests) {
            if (tag != null && tag.equals(request.getTag())) {
                request.cancel();
            }
        }
    }

    private <T> void execute(final Request<T> request) {
        Response<T> response = null;
        if (!request.isCanceled()) {
            try {
                NetworkResponse networkResponse = performWithRetries(request);
                try {
                    response = request.parseNetworkResponse(networkResponse);
                } catch (RuntimeException e) {
                    response = Response.error(new ParseError(e));
                }
            } catch (NetroidError e) {
                response = Response.error(e);
            }
        }
        final Response<T> result = response;
        postToMain(() -> deliver(request, result));
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private <T> void deliver(Request<T> request, Response<T> response) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.remove(request);
        }
        Listener<T> listener = request.getListener();
        if (listener == null) {
            return;
        }
        if (request.isCanceled()) {
            listener.onCancel();
            return;
        }
        if (response.isSuccess()) {
            listener.onSuccess(response.result);
        } else {
            listener.onError(response.errorDetail);
        }
        listener.onFinish();
    }

    private NetworkResponse performWithRetries(Request<?> request) throws NetroidError {
        DefaultRetryPolicy policy = request.getRetryPolicy();
        while (true) {
            try {
                return perform(request, policy.getCurrentTimeout());
            } catch (SocketTimeoutException e) {
                policy.retry(new TimeoutError(e));
            } catch (IOException e) {
                throw new NetworkError(e);
            }
        }
    }

    private NetworkResponse perform(Request<?> request, int timeoutMs) throws IOException, NetroidError {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrlRewriter.apply(request.getUrl())).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            // Every method other than POST goes out as GET, while netroid's queue also sends PUT,
            // DELETE and the other HTTP verbs.
            connection.setRequestMethod(request.getMethod() == Request.Method.POST ? "POST" : "GET");
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = readFully(in);
            if (status < 200 || status > 299) {
                throw new ServerError("HTTP " + status + " from " + request.getUrl());
            }
            return new NetworkResponse(data, charsetOf(connection.getContentType()));
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        return bytes.toByteArray();
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            Matcher m = CHARSET.matcher(contentType);
            if (m.find()) {
                return m.group(1);
            }
        }
        return "UTF-8";
    }
}
