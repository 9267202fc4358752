package com.tallanor.helpeach.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * The activities that are open now, in the order they were created (BaseActivity adds itself in
 * onCreate and removes itself in onDestroy).
 */
public class ExitAppUtils {

    /**
     * The instance is created eagerly, so getInstance needs no locking.
     */
    private static final ExitAppUtils instance = new ExitAppUtils();

    private final List<Activity> activities = new LinkedList<Activity>();

    private ExitAppUtils() {
    }

    public static ExitAppUtils getInstance() {
        return instance;
    }

    /**
     * These methods are synchronized because a plain LinkedList is shared. Adding the same
     * activity twice keeps two entries, and delActivity removes only the first.
     */
    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void delActivity(Activity activity) {
        activities.remove(activity);
    }
}
