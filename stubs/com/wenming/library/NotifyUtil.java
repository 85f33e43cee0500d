// Stand-in for com.wenming.library.NotifyUtil (NotifyUtil notification helper): one notification id per instance.
package com.wenming.library;

import android.app.NotificationManager;
import android.content.Context;

public class NotifyUtil {

    private final NotificationManager manager;
    private final int notifyId;

    public NotifyUtil(Context context, int id) {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notifyId = id;
    }

    /**
     * Cancels only this instance's id, and does nothing without a notification manager.
     */
    public void clear() {
        if (manager != null) {
            manager.cancel(notifyId);
        }
    }
}
