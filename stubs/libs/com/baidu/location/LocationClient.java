package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient, a device: it reports the fix that
 * Android's own LocationManager holds (last known GPS fix, else network fix; Robolectric's
 * ShadowLocationManager lets a test or the start set one), with the city name and code of the
 * settings helpeach.location.city / helpeach.location.citycode, or null when there is no fix.
 * The first report follows start(); with a scan span of 1000 ms or more it repeats at that span
 * until stop(). Listeners are called on the main thread. Coordinates are not converted.
 */
public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentFix();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    /** The stand-in has one coordinate system, so the copy keeps the coordinates as they are. */
    public static BDLocation getBDLocationInCoorType(BDLocation location, String coorType) {
        // Only latitude and longitude are copied; the real method converts them between coordinate
        // systems.
        BDLocation copy = new BDLocation();
        copy.setLatitude(location.getLatitude());
        copy.setLongitude(location.getLongitude());
        return copy;
    }

    private BDLocation currentFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        int type = BDLocation.TypeGpsLocation;
        try {
            if (option.openGps) {
                fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                type = BDLocation.TypeNetWorkLocation;
            }
        } catch (RuntimeException e) {
            // no permission or no such provider: no fix
        }
        if (fix == null) {
            return null;
        }
        BDLocation location = new BDLocation();
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        location.radius = fix.getAccuracy();
        location.locType = type;
        if (option.isNeedAddress) {
            location.city = Places.city();
            location.cityCode = Places.cityCode();
            location.addrStr = Places.address(location.latitude, location.longitude);
        }
        return location;
    }
}
