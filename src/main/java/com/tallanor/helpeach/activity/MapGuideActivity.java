/*
 * Hosts the Baidu navigation guidance view for a route that is already set, and forwards each
 * lifecycle step to the BNRouteGuideManager singleton. The screen closes when guidance ends, or
 * when the back key quits navigation without asking.
 */
package com.tallanor.helpeach.activity;

import android.os.Bundle;
import android.view.View;

import com.baidu.navisdk.adapter.BNRouteGuideManager;

/**
 * 导航诱导页：HelpGuideActivity 算路成功后打开，显示百度导航的诱导视图（路线已由 launchNavigator 给定）。
 */
public class MapGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = BNRouteGuideManager.getInstance().onCreate(this, new BNRouteGuideManager.OnNavigationListener() {
            @Override
            public void onNaviGuideEnd() {
                finish();
            }

            @Override
            public void notifyOtherAction(int actionType, int arg1, int arg2, Object obj) {
            }
        });
        // If the SDK returns no view, the screen is left with no content.
        if (view != null) {
            setContentView(view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BNRouteGuideManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        // The SDK is paused before super, the reverse of onResume, where super runs first.
        BNRouteGuideManager.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        BNRouteGuideManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Navigation is quit first, and then super.onBackPressed finishes the screen, so onDestroy
        // still reaches the SDK.
        BNRouteGuideManager.getInstance().forceQuitNaviWithoutDialog();
        super.onBackPressed();
    }
}
