/*
 * Checks whether this app holds given permissions. It keeps the application context rather than
 * the caller, and lacksPermissions stops at the first permission that is denied.
 */
package com.alsabex.nj.toolutils.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 检查权限的工具类
 */
public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 判断权限集合，缺少任一权限时返回true
     */
    public boolean lacksPermissions(String... permissions) {
        // A null list counts as nothing missing, and so does an empty one.
        if (permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否缺少权限
     */
    private boolean lacksPermission(String permission) {
        // The check uses this process's own pid and uid, so the answer is about this app.
        return mContext.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_DENIED;
    }
}
