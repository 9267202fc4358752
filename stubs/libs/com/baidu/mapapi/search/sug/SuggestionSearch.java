package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu search SDK's SuggestionSearch: answers from the keyword and city given,
 * later on the main thread.
 */
public class SuggestionSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (destroyed) {
            return false;
        }
        // Built from local Places data with no network request, unlike the SDK, which asks Baidu's
        // servers.
        final SuggestionResult result = new SuggestionResult(option.city, option.keyword);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
