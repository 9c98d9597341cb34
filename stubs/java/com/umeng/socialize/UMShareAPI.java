/*
 * Stand-in for the UMeng social SDK (sign-in and share service, not served by any registry).
 * Sign-in asks the platform's app (found by package name) to authorise through an activity result
 * and reads "openid", "name" and "iconurl" from the result's extras; share hands the text and link
 * to the platform's app (ACTION_SEND) and reports its result. The app forwards every activity
 * result here through onActivityResult.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final String ACTION_AUTHORIZE = "com.umeng.socialize.AUTHORIZE";
    public static final int REQUEST_AUTH = 0x5A01;
    public static final int REQUEST_SHARE = 0x5A02;

    private static UMShareAPI instance;
    private SHARE_MEDIA pendingPlatform;
    private UMAuthListener authListener;
    private UMShareListener shareListener;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        pendingPlatform = platform;
        authListener = listener;
        shareListener = null;
        // Sign-in in this stub runs through an activity result under this stub's own action, where
        // the UMeng SDK signs in through each platform's own SDK.
        Intent intent = new Intent(ACTION_AUTHORIZE).setPackage(platform.getPackageName());
        try {
            activity.startActivityForResult(intent, REQUEST_AUTH);
        } catch (ActivityNotFoundException e) {
            authListener = null;
            listener.onError(platform, e);
        }
    }

    void share(Activity activity, SHARE_MEDIA platform, ShareContent content, UMShareListener listener) {
        pendingPlatform = platform;
        shareListener = listener;
        authListener = null;
        // This stub shares only the text plus the link from mExtra as a plain-text ACTION_SEND and
        // ignores any mMedia image, where the UMeng SDK shares through each platform's SDK.
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(platform.getPackageName()).setType("text/plain");
        String url = content.mExtra == null ? null : content.mExtra.toUrl();
        intent.putExtra(Intent.EXTRA_TEXT, url == null ? content.mText : content.mText + " " + url);
        if (listener != null) {
            listener.onStart(platform);
        }
        try {
            activity.startActivityForResult(intent, REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            shareListener = null;
            if (listener != null) {
                listener.onError(platform, e);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_AUTH && authListener != null) {
            UMAuthListener listener = authListener;
            authListener = null;
            if (resultCode != Activity.RESULT_OK) {
                listener.onCancel(pendingPlatform);
            } else if (data == null || data.getStringExtra("openid") == null) {
                listener.onError(pendingPlatform, new IllegalStateException("no openid"));
            } else {
                Map<String, String> info = new HashMap<>();
                for (String key : new String[]{"openid", "name", "iconurl"}) {
                    info.put(key, data.getStringExtra(key));
                }
                listener.onComplete(pendingPlatform, info);
            }
        } else if (requestCode == REQUEST_SHARE && shareListener != null) {
            UMShareListener listener = shareListener;
            shareListener = null;
            if (resultCode == Activity.RESULT_OK) {
                listener.onResult(pendingPlatform);
            } else {
                listener.onCancel(pendingPlatform);
            }
        }
    }
}
