/*
 * Runs the app-update flow in three steps. check posts to the version endpoint, compares the
 * server's version_code with the installed versionCode, and keeps the verdict in a static status.
 * download streams the package with OkHttp into a fixed update.apk file, and install hands that
 * file to the system installer. DownloadCallback methods, except start, are posted through the
 * shared main-looper handler, and progress fires once per buffer read.
 */
package com.talvefen.gamingchair.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.talvefen.gamingchair.utils.TalvefenApiUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 版本更新：检查最新版本、下载安装包、交给系统安装。所有回调都在主线程。
 */
public class TalvefenUpdateUtils {
    /**
     * Stays UNKNOWN until a check reads both version codes; after that it holds the latest result.
     */
    public enum Status {
        UNKNOWN, UP_TO_DATE, NOT_UP_TO_DATE
    }

    public interface Callback {
        void onSuccess(Status status, JSONObject response);

        void onFail(String message);

        void onError(Exception e);
    }

    public interface DownloadCallback {
        void start();

        /**
         * total is the response's Content-Length, or -1 when the server sends none.
         */
        void progress(long finished, long total);

        void completed(File file);

        void error();
    }

    private static final String VERSION_API = "https://api.chairvendor.example/v2.0/app/version";
    /**
     * Shared by all callers and written only in check's success path, so getStatus returns UNKNOWN
     * before the first check completes.
     */
    private static Status status = Status.UNKNOWN;
    /**
     * Bound to the main looper, so runnables posted from OkHttp's worker thread run on the UI
     * thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static Status getStatus() {
        return status;
    }

    /**
     * 服务器的 version_code 大于本应用的 versionCode 时为 NOT_UP_TO_DATE，结果记下供 getStatus 使用。
     * response 是 result_data：version_code、version_name、content（更新说明）、url（安装包地址）。
     */
    public static void check(final Context context, final Callback callback) {
        TalvefenApiUtils.post(context, VERSION_API, null, new TalvefenApiUtils.TalvefenApiCallback() {
            @Override
            public void onSuccess(JSONObject dataObject, String sourceInfo) {
                int versionCode;
                try {
                    versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    callback.onError(e);
                    return;
                }
                // Example: server version_code 12 against installed 11 gives NOT_UP_TO_DATE; an
                // equal or lower code, or a missing field (optInt returns 0), gives UP_TO_DATE.
                status = dataObject.optInt("version_code") > versionCode ? Status.NOT_UP_TO_DATE : Status.UP_TO_DATE;
                callback.onSuccess(status, dataObject);
            }

            @Override
            public void onFail(int resultCode, String message, String sourceInfo) {
                callback.onFail(message);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /**
     * 下载到应用外部文件的 Download 目录（不可用时放到应用内部 files 目录），两处都在 file_paths.xml 里。
     */
    public static void download(Context context, String url, final DownloadCallback callback) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null)
            dir = context.getFilesDir();
        // Every download writes the same update.apk, so a new download replaces an earlier
        // package.
        final File file = new File(dir, "update.apk");
        // start runs synchronously on the calling thread, before the request is queued.
        callback.start();
        Request request = new Request.Builder().url(url).build();
        TalvefenApiUtils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                postError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status becomes an IOException so it takes the same error path as a
                    // read or write failure.
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    final long total = response.body().contentLength();
                    InputStream in = response.body().byteStream();
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long finished = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        finished += len;
                        // Copied into a final local because the runnable runs later while finished
                        // keeps growing; e.g. after three full 8192-byte reads it posts 24576.
                        final long done = finished;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.progress(done, total);
                            }
                        });
                    }
                    // completed is posted only after the stream ends and the file is closed, so
                    // the callback sees the whole file.
                    out.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.completed(file);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    postError(callback);
                } finally {
                    // Closing the response releases the connection whether streaming succeeded or
                    // failed.
                    response.close();
                }
            }
        });
    }

    /**
     * Delivers error on the main thread, like progress and completed.
     */
    private static void postError(final DownloadCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.error();
            }
        });
    }

    /**
     * 交给系统安装程序；7.0 起通过 FileProvider 给出 content:// 地址并授予读权限。
     */
    public static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed when the context is not an activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, "com.talvefen.gamingchair.fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
