/*
 * Keeps a process-wide stack of live activities so the whole app can be closed at once. Activities
 * are pushed on create and removed on destroy.
 */
package com.telvolio.webapp.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 栈管理(BaseActivity 创建时入栈, 销毁时出栈)
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    /**
     * Lazy singleton. synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // No duplicate check: adding the same activity twice stores it twice.
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes only the first matching entry. An activity not in the stack is ignored.
        activityStack.remove(activity);
    }

    public int getActivityCount() {
        return activityStack.size();
    }

    /**
     * 结束所有Activity(退出应用)
     */
    public void finishAll() {
        for (Activity activity : activityStack) {
            // Skips activities already finishing, so finish is not requested twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Emptied right away, because finish completes later. removeActivity calls that come after
        // that find nothing and do nothing.
        activityStack.clear();
    }
}
