/*
 * Process-wide mutable statics that screens read and write directly: the BaseService, the screen
 * width, microphone flags, the light-mode list selection and three timers.
 */
package com.talvefen.gamingchair.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.talvefen.gamingchair.service.BaseService;

import java.util.Timer;

/**
 * 全局状态
 */
public class Globals {
    public static BaseService baseService;
    public static int SCREEN_WIDTH;

    // 麦克风拾音
    public static boolean isrecoding = false;
    public static boolean ispickup = false;
    public static boolean flag_mic = false;
    // 灯光模式列表选中项
    public static int select_position = 0;

    public static Timer timer;
    public static Timer bluetimer;
    public static Timer greentimer;

    /**
     * Must run before SCREEN_WIDTH is read; until then the field stays 0.
     */
    public static void initWH(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        SCREEN_WIDTH = dm.widthPixels;
    }
}
