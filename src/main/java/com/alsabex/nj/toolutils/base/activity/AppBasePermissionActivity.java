/*
 * Adds a permission gate on top of AppBaseActivity: setupView creates a PermissionsChecker and
 * hands off to startupView, and each onResume launches PermissionsActivity when any listed
 * permission is missing. If that screen returns PERMISSIONS_DENIED for this request code, the
 * activity finishes. The permissions and permissionLayout fields are filled by calling the
 * abstract initializers while this class is constructed, before any subclass field initializers or
 * constructor body run, so those implementations must not read subclass fields.
 */
package com.alsabex.nj.toolutils.base.activity;

import android.content.Intent;
import android.os.Message;

import com.alsabex.nj.toolutils.activity.PermissionsActivity;
import com.alsabex.nj.toolutils.activity.PermissionsChecker;
import com.alsabex.nj.toolutils.utils.ActivityUtils;

/**
 * 权限配置
 *
 */
public abstract class AppBasePermissionActivity extends AppBaseActivity {

    private static final int REQUEST_CODE = 0;

    private PermissionsChecker mPermissionsChecker;

    /**
     * 初始化权限
     */
    protected String[] permissions = initializePermissions();


    /**
     * 初始化权限样式
     */
    protected int permissionLayout = initializePermissionLayout();

    /**
     * Subclasses put their view setup in startupView; overriding this method instead would leave
     * mPermissionsChecker null and onResume would fail.
     */
    @Override
    protected void setupView() {
        mPermissionsChecker = new PermissionsChecker(this);
        startupView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtils.dismissProgressDialog();
        // 缺少权限时, 进入权限配置页面
        if (mPermissionsChecker.lacksPermissions(permissions)) {
            // Runs on every resume while a permission is still missing, including the resume after
            // returning from the permission screen.
            startPermissionsActivity();
        }
        onResumeOther();
    }

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, permissionLayout, permissions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 权限页面返回结果码1时关闭页面
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            finish();
        }
        // Runs for every result, including after finish has been requested above.
        onActivityResultOther(requestCode, resultCode, data);
    }

    /**
     * 初始化权限样式
     */
    protected abstract int initializePermissionLayout();

    /**
     * 初始化权限
     */
    protected abstract String[] initializePermissions();

    /**
     * 启动其他视图
     */
    protected abstract void startupView();

    /**
     * OnResume 其他操作
     */
    protected abstract void onResumeOther();

    /**
     * OnActivityResult 其他操作
     */
    protected abstract void onActivityResultOther(int requestCode, int resultCode, Intent data);

    @Override
    protected abstract int getLayoutId();

    @Override
    protected abstract void initializData();

    @Override
    protected abstract void handleOtherMessage(Message msg);
}
