/*
 * Downloads an update package on the IntentService worker thread and hands the result to the main
 * thread. onHandleIntent reads the extras and derives a file name. It then calls download, which
 * streams the HTTP body into a file and deletes the partial file on failure. Every path through
 * onHandleIntent ends in finishDownload, which posts to the main looper to dismiss the progress
 * dialog and then either shows a failure toast or launches the package installer.
 */
package com.alsabex.nj.sdgh.lct.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alsabex.nj.toolutils.utils.ActivityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 新版本下载服务：下载安装包后打开安装界面
 * extras：app_url 下载地址，apk_name 文件名，name 名称，app_name 应用名
 */
public class DownloadService extends IntentService {
    private static final String TAG = "DownloadService";

    /**
     * Bound to the main looper so that UI work can be posted from the worker thread that runs
     * onHandleIntent.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String appUrl = intent.getStringExtra("app_url");
        String apkName = intent.getStringExtra("apk_name");
        String name = intent.getStringExtra("name");
        String appName = intent.getStringExtra("app_name");
        Log.d(TAG, "onHandleIntent: app_url=" + appUrl + ", apk_name=" + apkName + ", name=" + name);
        // A missing or empty URL is reported as a failure at once, so the progress dialog still
        // gets dismissed.
        if (appUrl == null || appUrl.length() == 0) {
            finishDownload(null, appName);
            return;
        }
        // This is the fallback name: a name of "lct" gives "lct.apk", and with both apk_name and
        // name empty the result is "update.apk".
        if (apkName == null || apkName.length() == 0) {
            apkName = (name == null || name.length() == 0 ? "update" : name) + ".apk";
        }
        File file = null;
        try {
            // If download throws, file stays null, which finishDownload treats as failure. OkHttp
            // rejects a malformed URL with IllegalArgumentException.
            file = download(appUrl, apkName);
        } catch (IOException | IllegalArgumentException e) {
            //网络错误，或下载地址不合法
            Log.d(TAG, "onHandleIntent: download failed " + e);
        }
        finishDownload(file, appName);
    }

    /**
     * 下载文件到应用的外部存储目录（不可用时用内部目录）
     *
     * @return 下载完成的文件
     */
    private File download(String url, String apkName) throws IOException {
        // Tries app-specific external files first, then the external cache, then internal files.
        // The first two return null when external storage is unavailable.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getExternalCacheDir();
        }
        if (dir == null) {
            dir = getFilesDir();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, apkName);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        // execute blocks until the response headers arrive, which works here only because this
        // code runs off the main thread.
        Response response = client.newCall(request).execute();
        try {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body becomes an IOException, so the catch below
            // deletes the file and rethrows.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Removes a partly written or empty file so that a broken package is not offered for
            // install.
            file.delete();
            throw e;
        } finally {
            // Releases the connection on both success and failure.
            response.close();
        }
        return file;
    }

    /**
     * 回到主线程：关闭登录页的更新进度框，成功则打开安装界面，失败则提示
     */
    private void finishDownload(final File file, final String appName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Dismissed first so the dialog closes whether the download succeeded or not.
                ActivityUtils.dismissProgressDialog();
                if (file == null) {
                    ActivityUtils.show(getApplicationContext(), (appName == null ? "" : appName) + "下载失败");
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // Required because a Service context has no task of its own to start an activity
                // into.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(install);
                } catch (RuntimeException e) {
                    // 没有安装程序（ActivityNotFoundException），或 Android 7.0 以上不允许 file:// 地址
                    // （FileUriExposedException）
                    Log.d(TAG, "finishDownload: " + e);
                    ActivityUtils.show(getApplicationContext(), (appName == null ? "" : appName) + "安装失败");
                }
            }
        });
    }
}
