/*
 * Static helpers that read and write single keys in the package-named preferences file, always
 * through the application context. Each save commits synchronously and discards the commit result.
 */
package com.talvefen.gamingchair.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences 管理，与各界面共用以包名命名的文件
 */
public class SPManage {

    private static SharedPreferences sp(Context context) {
        // The file name is the package name, the same file DeviceFragment opens directly to read
        // ispickup.
        return context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void saveLoginAccount(String account, String password, Context context) {
        // Account and password go into one edit and one commit, so both are written together.
        sp(context).edit().putString("account", account).putString("password", password).commit();
    }

    /**
     * 返回 [账号, 密码]，未保存时为空列表
     */
    public static List<String> getLoginAccount(Context context) {
        // Holds two entries only when an account was saved, with the password defaulting to empty
        // if it was never stored.
        List<String> list = new ArrayList<>();
        String account = sp(context).getString("account", null);
        if (account != null) {
            list.add(account);
            list.add(sp(context).getString("password", ""));
        }
        return list;
    }

    public static void saveSedentaryTip(Context context, boolean tip) {
        sp(context).edit().putBoolean("sedentary_tip", tip).commit();
    }

    public static boolean getSedentaryTip(Context context, boolean defValue) {
        return sp(context).getBoolean("sedentary_tip", defValue);
    }

    public static void saveSedentaryTipTime(Context context, int minutes) {
        // The value is in minutes. BaseService treats 0 or less as off and compares the value with
        // the chair's reported sit time.
        sp(context).edit().putInt("sedentary_tip_time", minutes).commit();
    }

    public static int getSedentaryTipTime(Context context, int defValue) {
        return sp(context).getInt("sedentary_tip_time", defValue);
    }

    public static void saveLightOffTime(Context context, int minutes) {
        sp(context).edit().putInt("light_off_time", minutes).commit();
    }

    public static void saveMusicOffTime(Context context, int minutes) {
        sp(context).edit().putInt("music_off_time", minutes).commit();
    }

    public static void saveSongCurrIndex(Context context, int index) {
        // Index, position and duration each default to 0 when never saved.
        sp(context).edit().putInt("currIndex", index).commit();
    }

    public static int getSongCurrIndex(Context context) {
        return sp(context).getInt("currIndex", 0);
    }

    public static void saveSongCurrentposition(Context context, int position) {
        sp(context).edit().putInt("currentposition", position).commit();
    }

    public static int getSongCurrentposition(Context context) {
        return sp(context).getInt("currentposition", 0);
    }

    public static void saveSongDuration(Context context, int duration) {
        sp(context).edit().putInt("duration", duration).commit();
    }

    public static int getSongDuration(Context context) {
        return sp(context).getInt("duration", 0);
    }
}
