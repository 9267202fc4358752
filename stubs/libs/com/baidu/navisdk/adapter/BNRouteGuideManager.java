package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the Baidu navi SDK's BNRouteGuideManager: the guide view is a plain View; quitting
 * the navigation tells the guide screen's listener that guidance ended.
 */
public class BNRouteGuideManager {

    private static final BNRouteGuideManager INSTANCE = new BNRouteGuideManager();

    private OnNavigationListener listener;

    public static BNRouteGuideManager getInstance() {
        return INSTANCE;
    }

    public interface OnNavigationListener {
        void onNaviGuideEnd();

        void notifyOtherAction(int actionType, int arg1, int arg2, Object obj);
    }

    public View onCreate(Activity activity, OnNavigationListener listener) {
        this.listener = listener;
        return new View(activity);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        listener = null;
    }

    public void forceQuitNaviWithoutDialog() {
        OnNavigationListener ended = listener;
        listener = null;
        if (ended != null) {
            ended.onNaviGuideEnd();
        }
    }
}
