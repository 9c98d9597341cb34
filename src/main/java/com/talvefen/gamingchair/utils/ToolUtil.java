/*
 * Returns the display width in pixels from the activity's resources.
 */
package com.talvefen.gamingchair.utils;

import android.app.Activity;

public class ToolUtil {

    public static int getDisplayWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
