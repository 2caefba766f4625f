package com.bellevan.dionline.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Remembers the open activities so that logout can close them all. */
public class ActivityManager {

    private static ActivityManager instance;
    private final List<Activity> activityList = new ArrayList<>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /** Adds an activity; activities that have finished meanwhile are dropped. */
    public synchronized void pushOneActivity(Activity activity) {
        Iterator<Activity> it = activityList.iterator();
        while (it.hasNext()) {
            Activity a = it.next();
            if (a.isFinishing() || a.isDestroyed()) {
                it.remove();
            }
        }
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /** Forgets an activity that is being destroyed. */
    public synchronized void popOneActivity(Activity activity) {
        activityList.remove(activity);
    }

    /** Finishes every remembered activity that is still open. */
    public synchronized void finishAllActivity() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
