/*
 * Small helpers shared across screens. The toasts and the network check use the MyApplication
 * instance as context, MD5 delegates to TalvefenApiUtils, getIMEI returns a device identifier, and
 * getTimeStamp gives Unix seconds as text.
 */
package com.talvefen.gamingchair.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.talvefen.gamingchair.app.MyApplication;

/**
 * 通用工具类
 */
public class CommonUtil {

    public static void shortTips(String msg) {
        Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void shortTips(int resId) {
        Toast.makeText(MyApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * 密码摘要：与第三方注册所用的小写 MD5 相同，各登录方式的账号可以互通
     */
    public static String MD5(String info) {
        return TalvefenApiUtils.LowerCaseMD5(info);
    }

    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    public static String getTimeStamp() {
        // Whole seconds, truncated: 1500000000999 ms becomes "1500000000".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
