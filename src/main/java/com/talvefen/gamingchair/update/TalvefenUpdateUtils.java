package com.talvefen.gamingchair.update;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;

public class TalvefenUpdateUtils {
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

        void progress(long finished, long total);

        void completed(File file);

        void error();
    }

    private static Status status = Status.UNKNOWN;

    public static Status getStatus() {
        return status;
    }

    public static void check(Context context, Callback callback) {
    }

    public static void download(Context context, String url, DownloadCallback callback) {
    }

    public static void install(Context context, File apk) {
    }
}
