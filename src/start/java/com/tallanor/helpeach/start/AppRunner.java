/*
 * Keeps a back stack of Screen records and a map of started services. Every wait method loops over
 * step, which sleeps briefly, advances the main looper's clock by 40 ms, and calls follow. follow
 * turns the activity and service starts that Robolectric recorded into controllers, then closes
 * finishing screens and hands their results down. open and close apply the intent flags and keep
 * Android's lifecycle order: the screen below is paused before a new one is set up and resumed
 * after the one above it closes. After each step the task that ActivityManager.getRunningTasks
 * reports is published again.
 */
package com.tallanor.helpeach.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

/**
 * Runs the app inside Robolectric as the system would: it starts the activities and services that the
 * app's own code asks for (with their intents, flags and request codes), hands results back, and lets
 * the main looper, the app's timers and its network callbacks run in step with real time.
 * Used by the start (AppStart) and by the tests; it builds no screen of its own.
 */
public class AppRunner {

    /**
     * One back-stack entry, bottom at index 0; requestCode is -1 unless the screen below started
     * it for a result. resumed starts true because setup takes the activity through onResume.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean resumed = true;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    /**
     * Keyed by class name, so each service class has at most one instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final PrintStream out;

    /** @param out where each screen the app opens is printed, or null for none */
    public AppRunner(PrintStream out) {
        this.out = out;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity as the launcher or another app would, and lets it run briefly. */
    public Activity launch(Intent intent) {
        // A launch carries no request code (-1), so closing the launched screen sends no result.
        open(intent, -1);
        run(300);
        return top();
    }

    public Activity top() {
        // Null when no screen is open.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        // isInstance is false for null, so an empty stack fails too, reporting "nothing".
        if (!type.isInstance(top)) {
            throw new AssertionError("expected " + type.getSimpleName() + " on top, found "
                    + (top == null ? "nothing" : top.getClass().getSimpleName()));
        }
        return (T) top;
    }

    public <T extends Service> T service(Class<T> type) {
        // Null if the service was never started or has since been stopped.
        ServiceController<? extends Service> c = services.get(type.getName());
        return c == null ? null : type.cast(c.get());
    }

    /** Lets the app run for the given time: its looper, timers, requests, new screens and results. */
    public void run(long millis) {
        // With do-while, at least one step runs even for run(0), so each call handles pending
        // starts once.
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Runs until no screen has opened or closed for quietMillis, both in real time and on the main
     * looper's clock (which the app's timers follow), or maxMillis have passed.
     */
    public Activity settle(long quietMillis, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        // Both clocks must stay quiet: app timers follow the looper clock, which moves 40 ms per
        // step, while network callbacks arrive in real time.
        long quietSince = System.currentTimeMillis();
        long quietSinceUptime = SystemClock.uptimeMillis();
        while (System.currentTimeMillis() < end) {
            // Any screen opening or closing restarts both quiet periods.
            if (step()) {
                quietSince = System.currentTimeMillis();
                quietSinceUptime = SystemClock.uptimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= quietMillis
                    && SystemClock.uptimeMillis() - quietSinceUptime >= quietMillis) {
                break;
            }
        }
        return top();
    }

    /** Runs until an activity of the given type is on top, or fails after maxMillis. */
    public <T extends Activity> T waitFor(Class<T> type, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        // If time runs out, top(type) throws the AssertionError.
        while (!type.isInstance(top()) && System.currentTimeMillis() < end) {
            step();
        }
        return top(type);
    }

    /** Presses Back on the screen on top, as the user would. */
    public void back() {
        Activity top = top();
        if (top != null) {
            // Goes through the activity's own handler; the finish it causes is picked up by follow
            // during run.
            top.onBackPressed();
            run(200);
        }
    }

    /** Recreates the screen on top with its saved state, as the system does when the device turns. */
    public Activity recreate() {
        // Needs an open screen; on an empty stack get(-1) throws.
        stack.get(stack.size() - 1).controller.recreate();
        run(200);
        return top();
    }

    private boolean step() {
        try {
            // The sleep gives background threads, such as network calls, time between looper runs;
            // an interrupt is restored, not swallowed.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Runs looper tasks due within the next 40 ms and moves the clock that far, so delayed
        // posts fire step by step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        // follow runs before publishTask so the task info includes this step's changes.
        boolean changed = follow();
        publishTask();
        return changed;
    }

    /** What ActivityManager.getRunningTasks answers, as the system would: the app's task, bottom and top screen. */
    private void publishTask() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            // Base is the bottom screen, the first one left after the last clear-task.
            task.baseActivity = stack.get(0).controller.get().getComponentName();
            task.topActivity = top().getComponentName();
            tasks.add(task);
        }
        // An empty list is set when no screen is open, so no stale task remains.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private boolean follow() {
        boolean changed = false;
        ShadowApplication shadowApp = shadowOf(app());
        Intent started;
        while ((started = shadowApp.getNextStartedActivity()) != null) {
            int requestCode = -1;
            Activity top = top();
            if (top != null) {
                // Peeks first and consumes the for-result record only if its intent filterEquals
                // this one (action, data, type, class, categories, not extras), so plain starts
                // leave that queue intact.
                ShadowActivity.IntentForResult r = shadowOf(top).peekNextStartedActivityForResult();
                if (r != null && r.intent.filterEquals(started)) {
                    requestCode = shadowOf(top).getNextStartedActivityForResult().requestCode;
                }
            }
            changed |= open(started, requestCode);
        }
        Intent service;
        // Stops run before starts, so a stop followed by a start in the same step ends with a new
        // instance running.
        while ((service = shadowApp.getNextStoppedService()) != null) {
            stopService(service);
        }
        while ((service = shadowApp.getNextStartedService()) != null) {
            startService(service);
        }
        // Walks from the top down so removing index i does not shift entries still to be checked.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) {
                close(i);
                changed = true;
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private boolean open(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        // An intent without an explicit component, or naming a class not on the classpath or not
        // an Activity, is only printed; the stack is unchanged.
        Class<?> type = component == null ? null : load(component.getClassName());
        if (type == null || !Activity.class.isAssignableFrom(type)) {
            print("(outside the app) " + intent);
            return false;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                destroy(stack.remove(stack.size() - 1));
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // The loop keeps the last match, the topmost instance: stack [A, B, A, C] with
            // CLEAR_TOP for A gives found 2, and C is destroyed.
            int found = -1;
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).controller.get().getClass() == type) {
                    found = i;
                }
            }
            if (found >= 0) {
                while (stack.size() > found + 1) {
                    destroy(stack.remove(stack.size() - 1));
                }
                // With SINGLE_TOP the found instance is kept and receives onNewIntent, which is
                // how WXPayEntryActivity's result reaches the existing PayActivity.
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    Screen same = stack.get(found);
                    // After the clears this screen is on top; resumed is false if a screen opened
                    // over it had paused it.
                    boolean covered = !same.resumed;
                    if (covered) {
                        // it was under another screen, so stopped: back through onRestart/onStart
                        same.controller.stop();
                    }
                    same.controller.newIntent(intent);
                    if (covered) {
                        same.controller.restart();
                    }
                    resume(same);
                    print(same.controller.get());
                    return true;
                }
                // Without SINGLE_TOP the found instance is destroyed as well, and a fresh one is
                // built below.
                destroy(stack.remove(found));
            }
        }
        if (!stack.isEmpty()) {
            // The current top is paused before the new screen is created, as Android orders it.
            pause(stack.get(stack.size() - 1));
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) type, intent);
        stack.add(new Screen(controller, requestCode));
        // setup runs create, start, post-create and resume and makes the window visible, which is
        // why a new Screen starts resumed.
        controller.setup();
        print(controller.get());
        return true;
    }

    private void close(int index) {
        Screen screen = stack.remove(index);
        Activity activity = screen.controller.get();
        destroy(screen);
        // A result and a resume happen only when the closed screen was on top and a screen remains
        // below; closing a covered screen or the last one hands nothing back.
        if (index == stack.size() && index > 0) {
            Screen below = stack.get(index - 1);
            // A screen opened without a request code returns no result, even if it called
            // setResult.
            if (screen.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(activity);
                // Result code and data are what the finishing activity passed to setResult, read
                // from its shadow after destruction.
                shadowOf(below.controller.get()).callOnActivityResult(
                        screen.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            resume(below);
            print(below.controller.get());
        }
    }

    private static void pause(Screen screen) {
        // The flag makes pause and resume idempotent, so a controller never gets two pauses or two
        // resumes in a row.
        if (screen.resumed) {
            screen.resumed = false;
            screen.controller.pause();
        }
    }

    private static void resume(Screen screen) {
        if (!screen.resumed) {
            screen.resumed = true;
            screen.controller.resume();
        }
    }

    private void destroy(Screen screen) {
        try {
            pause(screen);
            // A failure in any lifecycle callback is printed rather than thrown, so teardown of
            // the remaining screens goes on.
            screen.controller.stop().destroy();
        } catch (RuntimeException e) {
            print("(closing " + screen.controller.get().getClass().getSimpleName() + " failed: " + e + ")");
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        Class<?> type = component == null ? null : load(component.getClassName());
        if (type == null || !Service.class.isAssignableFrom(type)) {
            return;
        }
        // A service is created once and kept; later starts only deliver onStartCommand with the
        // new intent.
        ServiceController<? extends Service> controller = services.get(type.getName());
        if (controller == null) {
            controller = Robolectric.buildService((Class<? extends Service>) type, intent).create();
            services.put(type.getName(), controller);
        }
        // Every start passes flags 0 and start id 1.
        controller.withIntent(intent).startCommand(0, 1);
    }

    private void stopService(Intent intent) {
        ComponentName component = intent.getComponent();
        ServiceController<? extends Service> controller =
                component == null ? null : services.remove(component.getClassName());
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Stops every service and screen, as the system does when the process ends. */
    public void shutdown() {
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        services.clear();
        while (!stack.isEmpty()) {
            destroy(stack.remove(stack.size() - 1));
        }
    }

    private static Class<?> load(String name) {
        try {
            // Null for a missing class makes open and startService treat the intent as outside the
            // app.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void print(Object what) {
        if (out != null) {
            // Activities print as their describe line, anything else through toString.
            out.println(what instanceof Activity ? describe((Activity) what) : what);
        }
    }

    /** The screen's name and the texts it shows. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("[screen] " + activity.getClass().getSimpleName() + ":");
        // Only the activity's own window is read; a Dialog has a window of its own.
        View root = activity.getWindow().getDecorView();
        for (String text : texts(root, new ArrayList<String>())) {
            sb.append(" | ").append(text);
        }
        return sb.toString();
    }

    /** The texts of the visible TextViews (buttons and inputs included) under a view. */
    public static List<String> texts(View view, List<String> into) {
        // A view that is not visible hides its whole subtree, so none of its texts are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped and the rest trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                into.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first in child order, so parents' texts precede their children's.
                texts(group.getChildAt(i), into);
            }
        }
        return into;
    }
}
