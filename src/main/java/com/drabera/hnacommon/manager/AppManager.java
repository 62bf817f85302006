package com.drabera.hnacommon.manager;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用管理: the Application and the stack of open activities (the last one is on top).
 */
public class AppManager {

    private static AppManager instance;

    private final List<Activity> activityStack = new ArrayList<>();
    private Application application;

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * A new Application starts with no activities.
     */
    public void setApplication(Application application) {
        if (application != this.application) {
            activityStack.clear();
        }
        this.application = application;
    }

    public void addActivity(Activity activity) {
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Finishes the top num activities, the current one included.
     */
    public void finishPreNumActivity(int num) {
        int size = activityStack.size();
        finishRange(Math.max(0, size - num), size);
    }

    /**
     * Finishes the num activities below the current (top) one.
     */
    public void finishPreNumActivityExceptSelf(int num) {
        int top = activityStack.size() - 1;
        finishRange(Math.max(0, top - num), Math.max(0, top));
    }

    public void finishAllActivityExceptLast() {
        finishRange(0, Math.max(0, activityStack.size() - 1));
    }

    public void exitApp() {
        finishRange(0, activityStack.size());
    }

    private void finishRange(int from, int to) {
        List<Activity> toFinish = new ArrayList<>(activityStack.subList(from, to));
        activityStack.removeAll(toFinish);
        for (Activity activity : toFinish) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
