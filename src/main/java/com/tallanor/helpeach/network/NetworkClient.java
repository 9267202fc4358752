package com.tallanor.helpeach.network;

import android.content.Context;

import com.duowan.mobile.netroid.RequestQueue;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 网络请求入口：全应用共用一个请求队列。
 * The system property "helpeach.server" (a base URL such as http://127.0.0.1:8080, no trailing
 * slash) points the app's servers at another machine; this class is the only place that reads it.
 */
public class NetworkClient {

    private static final List<String> SERVER_HOSTS =
            Arrays.asList("api.service.example", "m.service.example", "m.server.example",
                    "m.app.example", "m.appsite.example", "m.mutualaid.example");

    private static NetworkClient sInstance;

    private final RequestQueue mRequestQueue = new RequestQueue(NetworkClient::resolve);

    private NetworkClient() {
    }

    /**
     * Synchronized so that two threads cannot each create an instance, and with it a second
     * request queue.
     */
    public static synchronized NetworkClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkClient();
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * With "helpeach.server" set, a URL on one of the app's server hosts becomes that base plus the
     * URL's path (kept exactly) and query; otherwise the URL is returned unchanged.
     */
    public static String resolve(String url) {
        String base = System.getProperty("helpeach.server");
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        URL parsed;
        try {
            parsed = new URL(url);
        } catch (MalformedURLException e) {
            return url;
        }
        // Lowercased so that "API.Service.Example" matches the list.
        String host = parsed.getHost().toLowerCase(Locale.ROOT);
        if (SERVER_HOSTS.contains(host) || host.startsWith("203.0.113.")) {
            return base + parsed.getFile();
        }
        return url;
    }
}
