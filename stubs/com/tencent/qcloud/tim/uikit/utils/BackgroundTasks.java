// Stands in for Tencent TUIKit's com.tencent.qcloud.tim.uikit.utils.BackgroundTasks: runs the kit's answers on
// the main thread, after the call that asked for them has returned, as the IM service's answers arrive.
package com.tencent.qcloud.tim.uikit.utils;

import android.os.Handler;
import android.os.Looper;

public final class BackgroundTasks {

    private static Handler sHandler;

    private BackgroundTasks() {
    }

    public static synchronized void runOnUiThread(Runnable task) {
        if (sHandler == null || sHandler.getLooper() != Looper.getMainLooper()) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        sHandler.post(task);
    }
}
