package com.tallanor.helpeach.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.tallanor.helpeach.R;
import com.tallanor.helpeach.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: runs the app in its host, Robolectric. It starts the backend and push stand-ins on loopback,
 * points the app at them, gives the device a location fix, launches the launcher activity that the
 * manifest names and prints each screen that the app opens by itself until it settles. On the first
 * run that is the guide; the user then pages through it and taps its start button, and the app goes on
 * to the login screen.
 *
 * Run it with the README's start command (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Where the device is: Beijing, one of the backend stand-in's open cities. */
    public static void locateDevice(double latitude, double longitude, String city, String cityCode) {
        // The city name and code go through system properties, since the fix below carries only
        // coordinates.
        System.setProperty("helpeach.location.city", city);
        System.setProperty("helpeach.location.citycode", cityCode);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) AppRunner.app().getSystemService(Context.LOCATION_SERVICE);
        // A last known location lets the app get a fix without waiting for updates.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // External storage reports as mounted, as on a device with a card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void start() {
        Backend backend = Backend.start().pointAppHere();
        System.out.println("[start] backend stand-in at " + backend.httpBase() + ", push on port " + backend.pushPort());
        locateDevice(39.9042, 116.4074, "北京市", "131");

        Context app = AppRunner.app();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppRunner runner = new AppRunner(System.out);
        runner.launch(launcher);
        // This waits for 3 s without a screen change, giving up after 30 s.
        Activity screen = runner.settle(3000, 30000);

        // The guide shows only on the first run. It is recognised by its pager view.
        if (screen != null && screen.findViewById(R.id.guide_pager) != null) {
            System.out.println("[start] the user pages through the guide and taps its start button");
            ViewPager pager = (ViewPager) screen.findViewById(R.id.guide_pager);
            // This jumps to the last page, as a user paging through would reach it.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            screen.findViewById(R.id.btnStart).performClick();
            screen = runner.settle(3000, 30000);
        }
        System.out.println("[start] settled on " + (screen == null ? "no screen" : AppRunner.describe(screen)));
        runner.shutdown();
    }
}
