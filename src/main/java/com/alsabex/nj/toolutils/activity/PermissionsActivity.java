/*
 * Asks for a set of runtime permissions on behalf of another page and reports the outcome as a
 * result code. A caller starts it through startActivityForResult with the permissions and an
 * optional layout. onResume requests the missing permissions once, and onRequestPermissionsResult
 * returns PERMISSIONS_GRANTED or PERMISSIONS_DENIED before finishing. The isRequested flag stops
 * the request from repeating when the activity resumes after the system dialog closes. Below
 * Android 6.0, or when nothing is missing, it reports granted at once.
 */
package com.alsabex.nj.toolutils.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * 权限获取页面：申请传入的权限，全部授予时返回结果码0，被拒绝时返回结果码1
 */
public class PermissionsActivity extends Activity {

    /**
     * 权限授权
     */
    public static final int PERMISSIONS_GRANTED = 0;
    /**
     * 权限拒绝
     */
    public static final int PERMISSIONS_DENIED = 1;

    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "com.alsabex.nj.toolutils.permission.extra_permission";
    private static final String EXTRA_LAYOUT = "com.alsabex.nj.toolutils.permission.extra_layout";

    private PermissionsChecker mChecker;

    /**
     * 是否已经申请过权限（只申请一次）
     */
    private boolean isRequested;

    /**
     * 启动当前权限页面的公开接口
     *
     * @param activity    发起的页面
     * @param requestCode 请求码
     * @param layoutId    权限页面的布局
     * @param permissions 需要的权限
     */
    public static void startActivityForResult(Activity activity, int requestCode, int layoutId, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_LAYOUT, layoutId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A layout id of 0 means none was passed, and the activity then sets no content view of
        // its own.
        int layoutId = getIntent().getIntExtra(EXTRA_LAYOUT, 0);
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        mChecker = new PermissionsChecker(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The system permission dialog pauses this activity and resumes it when closed; without
        // this guard every resume would request the permissions again.
        if (isRequested) {
            return;
        }
        isRequested = true;
        String[] permissions = getPermissions();
        // requestPermissions exists only from API 23. An absent or empty permission list counts as
        // nothing lacking, so it goes straight to granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mChecker.lacksPermissions(permissions)) {
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        } else {
            // 6.0以下安装时已授予权限
            allPermissionsGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the answer to the request made in onResume is handled here.
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // An empty grantResults array is treated as a denial, not as all granted.
        if (grantResults.length > 0 && hasAllPermissionsGranted(grantResults)) {
            allPermissionsGranted();
        } else {
            setResult(PERMISSIONS_DENIED);
            finish();
        }
    }

    /**
     * 返回传入的权限
     */
    private String[] getPermissions() {
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // A missing extra becomes an empty array, so later checks need no null handling.
        return permissions == null ? new String[0] : permissions;
    }

    /**
     * 全部权限均已获取
     */
    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);
        finish();
    }

    /**
     * 含有全部的权限
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            // A single denied entry fails the whole set; for example {GRANTED, DENIED} returns
            // false.
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
