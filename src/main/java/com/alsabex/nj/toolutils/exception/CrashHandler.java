/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it writes a
 * UTF-8 report with the time, thread, package version, device build and stack trace to a
 * timestamped .log file, then passes the file path to the subclass's DialogActivity. init must run
 * first; until it stores a Context, crashes go to the handler that was the default before.
 */
package com.alsabex.nj.toolutils.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常信息和设备、应用信息写入日志文件，再交给子类显示对话框页面
 */
public abstract class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private Context mContext;

    /**
     * 安装前的默认处理器，未安装时（没有Context）交还给它
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * Used only for the file-name timestamp; the pattern has no colons and fixed-width fields, so
     * file names sort in time order.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);

    public CrashHandler() {
    }

    /**
     * 安装为默认的未捕获异常处理器
     */
    public void init(Context context) {
        mContext = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // No Context means init was never called, so the crash goes to the earlier handler, or is
        // dropped if there was none.
        if (mContext == null) {
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
            }
            return;
        }
        Log.e(TAG, "uncaughtException in thread " + thread.getName(), ex);
        // In this branch the exception is not passed on to mDefaultHandler, and a failure while
        // writing or showing is only logged, so the handler itself does not throw.
        try {
            String filePath = saveCrashInfo(thread, ex);
            DialogActivity(filePath, mContext);
        } catch (Exception e) {
            Log.e(TAG, "handle crash failed", e);
        }
    }

    /**
     * 写入日志文件，返回文件路径
     */
    private String saveCrashInfo(Thread thread, Throwable ex) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("time=").append(new Date().toString()).append('\n');
        sb.append("thread=").append(thread.getName()).append('\n');
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            sb.append("packageName=").append(pi.packageName).append('\n');
            sb.append("versionName=").append(pi.versionName).append('\n');
            sb.append("versionCode=").append(pi.versionCode).append('\n');
        } catch (PackageManager.NameNotFoundException e) {
            sb.append("packageName=").append(mContext.getPackageName()).append('\n');
        }
        sb.append("MANUFACTURER=").append(Build.MANUFACTURER).append('\n');
        sb.append("MODEL=").append(Build.MODEL).append('\n');
        sb.append("SDK_INT=").append(Build.VERSION.SDK_INT).append('\n');
        sb.append("RELEASE=").append(Build.VERSION.RELEASE).append('\n');
        sb.append('\n');
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Closing flushes the PrintWriter so that the StringWriter holds the whole trace before
        // toString.
        printWriter.close();
        sb.append(writer.toString());

        File dir = mContext.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // directory is used then.
        if (dir == null) {
            dir = mContext.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // getFilePage must return an existing string resource id, or getString throws and no file
        // is written.
        String fileName = mContext.getString(getFilePage()) + formatter.format(new Date()) + ".log";
        File file = new File(dir, fileName);
        // UTF-8 is set so that non-ASCII text does not depend on the default charset; the finally
        // block closes the stream even if the write fails.
        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            out.write(sb.toString());
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * 日志文件名前缀（字符串资源id）
     */
    protected abstract int getFilePage();

    /**
     * 显示异常对话框页面
     *
     * @param filePath 日志文件路径
     * @param context  安装时传入的Context
     */
    protected abstract void DialogActivity(String filePath, Context context);
}
