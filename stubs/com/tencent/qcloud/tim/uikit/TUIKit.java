// Stands in for Tencent TUIKit's com.tencent.qcloud.tim.uikit.TUIKit (the IM service and its UI kit are a host
// service, not rebuilt): init with the kit's settings, login/unInit of the app's IM user, kept in memory for
// this run. Conversations are in ConversationManagerKit, messages in C2CChatManagerKit.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.tencent.qcloud.tim.uikit.modules.chat.C2CChatManagerKit;
import com.tencent.qcloud.tim.uikit.utils.BackgroundTasks;

import java.io.File;

public class TUIKit {

    /** The IM service's error codes for the cases the stand-in can meet. */
    public static final int ERR_SDK_NOT_INITIALIZED = 6013;
    public static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_PARAMETERS = 6017;

    private static final String MODULE = "TUIKit";

    private static Context sAppContext;
    private static String sLoginUser;

    /**
     * sdkAppID is ignored in this stub, unlike the real TUIKit, which uses it to initialise the IM
     * SDK for that app.
     */
    public static synchronized void init(Context context, int sdkAppID, TUIKitConfigs configs) {
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        TUIKitConfigs settings = configs != null ? configs : TUIKitConfigs.getConfigs();
        GeneralConfig general = settings.getGeneralConfig();
        if (general == null) {
            general = new GeneralConfig();
            settings.setGeneralConfig(general);
        }
        if (TextUtils.isEmpty(general.getAppCacheDir())) {
            general.setAppCacheDir(new File(sAppContext.getCacheDir(), "tuikit").getPath());
        }
        File cacheDir = new File(general.getAppCacheDir());
        if (!cacheDir.isDirectory()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Logs the app's user in to IM. The stand-in cannot check a signature, but like the service it wants
     * one, and a user id, and an init before.
     */
    public static void login(final String userid, final String usersig, final IUIKitCallBack callback) {
        final int errCode;
        final String errMsg;
        boolean userChanged = false;
        synchronized (TUIKit.class) {
            if (sAppContext == null) {
                errCode = ERR_SDK_NOT_INITIALIZED;
                errMsg = "sdk not initialized";
            } else if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(usersig)) {
                errCode = ERR_INVALID_PARAMETERS;
                errMsg = TextUtils.isEmpty(userid) ? "userid is empty" : "usersig is empty";
            } else {
                userChanged = !userid.equals(sLoginUser);
                sLoginUser = userid;
                errCode = 0;
                errMsg = null;
            }
        }
        if (userChanged) {
            C2CChatManagerKit.getInstance().destroyChat();
        }
        if (callback == null) {
            return;
        }
        BackgroundTasks.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errCode == 0) {
                    callback.onSuccess(null);
                } else {
                    callback.onError(MODULE, errCode, errMsg);
                }
            }
        });
    }

    /**
     * Ends the IM session: the user is logged out and the open chat closed. What was sent in this run stays,
     * so the same user sees it again after a new login; the settings from init stay too.
     */
    public static void unInit() {
        synchronized (TUIKit.class) {
            sLoginUser = null;
        }
        C2CChatManagerKit.getInstance().destroyChat();
    }

    /** The logged-in user's id, or null. */
    public static synchronized String getLoginUser() {
        return sLoginUser;
    }

    public static synchronized boolean isLoggedIn() {
        return sLoginUser != null;
    }
}
