/*
 * Shows a Toast from any thread by posting to the main looper when needed. It uses the application
 * context of the given Context, or CommonUtils' stored Context when none is given. If both are
 * missing, it only logs the message.
 */
package com.belrimex.www.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast 提示，可在任意线程调用（切到主线程显示）；context 为空时用应用 Context
 */
public class ToastUtils {
    public static void showShort(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT, false);
    }

    public static void showLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG, false);
    }

    /**
     * 在屏幕上方显示
     */
    public static void showTop(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT, true);
    }

    private static void show(Context context, final String message, final int duration, final boolean top) {
        // Taking the application context means a posted toast does not keep the caller's Context
        // alive.
        final Context appContext = context != null ? context.getApplicationContext() : CommonUtils.getContext();
        if (appContext == null) {
            LogUtils.e("ToastUtils", "no context for: " + message);
            return;
        }
        Runnable task = () -> {
            Toast toast = Toast.makeText(appContext, message, duration);
            if (top) {
                // The toast is centered horizontally, 200 px below the top edge.
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
            }
            toast.show();
        };
        // On the main thread the toast shows at once, and from other threads it is posted to the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
