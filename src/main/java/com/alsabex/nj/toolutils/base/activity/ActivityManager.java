/*
 * Tracks open activities in a static list of weak references kept in the order they were added, so
 * the list never holds a closed activity in memory. Every operation first prunes entries whose
 * activity is gone, finishing or destroyed, then works on a snapshot of the live ones. All public
 * methods are synchronized on the class, and the list is only touched under that lock.
 */
package com.alsabex.nj.toolutils.base.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity管理：记录打开的Activity，按名称关闭或回到某个菜单页面
 */
public class ActivityManager {

    /**
     * 按打开顺序记录的Activity；没有移除的入口，已关闭的在每次使用时清理掉
     */
    private static final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    /**
     * 记录打开的Activity（各基类的onCreate中调用）
     */
    public static synchronized void addActivity(Activity activity) {
        // Pruning on each add keeps dead entries from piling up even if the finish methods are
        // never called.
        removeDead();
        activities.add(new WeakReference<Activity>(activity));
    }

    /**
     * 关闭所有类名（包含包名的完整类名）为className的Activity
     */
    public static synchronized void finishActivityByName(String className) {
        for (Activity activity : liveActivities()) {
            // Full class names are compared, so a same-named class in another package does not
            // match.
            if (activity.getClass().getName().equals(className)) {
                activity.finish();
            }
        }
    }

    /**
     * 回到简单类名为simpleName的页面：关闭在它之后打开的所有Activity；该页面不存在时不做处理
     */
    public static synchronized void goMenu(String simpleName) {
        List<Activity> live = liveActivities();
        int menu = -1;
        // The search starts from the newest entry, so with several copies of the menu page the
        // latest one is kept. For example, with open order A, Menu, B, Menu, C and simpleName
        // "Menu", menu becomes 3 and only C is finished.
        for (int i = live.size() - 1; i >= 0; i--) {
            if (live.get(i).getClass().getSimpleName().equals(simpleName)) {
                menu = i;
                break;
            }
        }
        if (menu < 0) {
            return;
        }
        // Pages are finished from the newest down to the one just above the menu page.
        for (int i = live.size() - 1; i > menu; i--) {
            live.get(i).finish();
        }
    }

    /**
     * 仍在运行（未关闭、未销毁）的Activity，按打开顺序
     */
    private static List<Activity> liveActivities() {
        removeDead();
        List<Activity> live = new ArrayList<Activity>();
        for (WeakReference<Activity> ref : activities) {
            live.add(ref.get());
        }
        return live;
    }

    private static void removeDead() {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next().get();
            // Activities that are already finishing are dropped too, so one finished earlier is
            // not finished again.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                it.remove();
            }
        }
    }
}
