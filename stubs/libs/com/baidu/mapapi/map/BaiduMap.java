/*
 * Keeps the latest status and builds projections from it with MapView's size. Overlays and
 * location data are stored but never drawn.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's BaiduMap: draws nothing; it keeps the overlays, the location
 * data and the map status it is given. A status change reports start, change and finish to the
 * status listener on the main thread, after animateMapStatus has returned.
 */
public class BaiduMap {

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus status = new MapStatus(null, 12f);
    private OnMapStatusChangeListener statusListener;
    private MyLocationData myLocationData;
    private boolean myLocationEnabled;
    private boolean destroyed;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public float getMaxZoomLevel() {
        return 21f;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        final MapStatus moved = update.applyTo(status);
        status = moved;
        // A single posted run reports start, change and finish, all with the final status. An
        // animated move would report intermediate steps instead.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && statusListener != null) {
                    statusListener.onMapStatusChangeStart(moved);
                    statusListener.onMapStatusChange(moved);
                    statusListener.onMapStatusChangeFinish(moved);
                }
            }
        });
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    public Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
    }

    void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
