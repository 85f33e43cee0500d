/*
 * Static view helpers: sticky immersive full screen for an activity's window, and dp-to-pixel
 * conversion by the system density.
 */
package com.belrimex.www.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

/**
 * 视图工具
 */
public class ViewUtil {

    /**
     * 隐藏虚拟按键并全屏，滑动时临时显示
     */
    public static void hideBottomUIMenu(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Uses the system resources, so no Context is needed; 2.5 dp at density 3 gives 7.5, rounded
     * to 8.
     */
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
