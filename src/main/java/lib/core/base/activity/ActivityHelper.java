/*
 * Keeps one lifecycle observer per application. getInstance creates it lazily and registers it
 * with the current application, and builds a new one if the application object changed. Lifecycle
 * callbacks update the current activity and a count of started activities; resume events and the
 * final stop fan out to the registered ActivityListeners.
 */
package lib.core.base.activity;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities from its first use on: which one is current, and tells its
 * listeners when one resumes or when the last started one stops (the app went to the background).
 */
public class ActivityHelper implements Application.ActivityLifecycleCallbacks {
    private static ActivityHelper instance;
    private final Application application;
    private final List<ActivityListener> listeners = new ArrayList<>();
    private Activity currentActivity;
    private int startedCount;

    private ActivityHelper(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public static synchronized ActivityHelper getInstance() {
        // Comparing against the live application gives a new Application object its own helper;
        // the old helper stays registered with its application.
        if (instance == null || instance.application != ActivityThread.currentApplication()) {
            instance = new ActivityHelper(ActivityThread.currentApplication());
        }
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public Context getAppContext() {
        return application;
    }

    public void addListener(ActivityListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ActivityListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Set on create too, so an activity counts as current before its first resume.
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        // Iterates a copy, so a listener may add or remove listeners during the callback without a
        // ConcurrentModificationException.
        for (ActivityListener listener : new ArrayList<>(listeners)) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only the stop that brings the count to zero or below is reported. For example, A and B
        // are started (2), B stops (1, silent), then A stops (0, listeners told).
        if (--startedCount > 0) {
            return;
        }
        for (ActivityListener listener : new ArrayList<>(listeners)) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is still current, so destroying a background
        // activity keeps the foreground one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
