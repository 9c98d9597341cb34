/*
 * Wraps the Umeng social SDK for third-party sign-in and link sharing. The three install checks
 * ask the package manager for the platform app's package. OAuth turns the SDK's platform-info map
 * into an openid, name and icon URL for an OAuthCallback. share sends a titled link and reports
 * the outcome as a toast. The methods share no state, and each call builds its own SDK request
 * bound to the given activity.
 */
package com.talvefen.gamingchair.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.talvefen.gamingchair.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.Map;

/**
 * 友盟第三方登录与分享
 */
public class MyUmengUtils {

    /**
     * Receives the result of OAuth; onFail gets cancelled true with a null throwable when the user
     * backs out, and false with the SDK's throwable on an error.
     */
    public interface OAuthCallback {
        void onSuccess(String openid, String userName, String icon);

        void onFail(boolean cancelled, Throwable e);
    }

    public static boolean isQQInstalled(Context context) {
        return isInstalled(context, SHARE_MEDIA.QQ);
    }

    public static boolean isWechatInstalled(Context context) {
        return isInstalled(context, SHARE_MEDIA.WEIXIN);
    }

    public static boolean isSinaWeiboInstalled(Context context) {
        return isInstalled(context, SHARE_MEDIA.SINA);
    }

    /**
     * Reports installed when getPackageInfo returns normally for the platform's package name; any
     * exception, such as NameNotFoundException for an absent package, is read as not installed.
     */
    private static boolean isInstalled(Context context, SHARE_MEDIA platform) {
        try {
            context.getPackageManager().getPackageInfo(platform.getPackageName(), PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 第三方授权并取得用户信息
     */
    public static void OAuth(Activity activity, SHARE_MEDIA platform, final OAuthCallback callback) {
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, Map<String, String> data) {
                // Reads the keys openid, name and iconurl from the SDK's map; a missing key passes
                // null to the callback in that position.
                callback.onSuccess(data.get("openid"), data.get("name"), data.get("iconurl"));
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                callback.onFail(false, t);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                callback.onFail(true, null);
            }
        });
    }

    /**
     * 分享链接，结果以提示告知
     */
    public static void share(final Activity activity, SHARE_MEDIA platform, final String url, String title, String text) {
        ShareContent content = new ShareContent();
        // Title and text are joined with a full-width colon, e.g. "Chair" and "New" give
        // "Chair：New"; the link itself travels separately as a UMWeb.
        content.mText = title + "：" + text;
        content.mExtra = new UMWeb(url);
        new ShareAction(activity).setPlatform(platform).setShareContent(content).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(activity, R.string.share_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(activity, R.string.share_cancel, Toast.LENGTH_SHORT).show();
            }
        }).share();
    }
}
