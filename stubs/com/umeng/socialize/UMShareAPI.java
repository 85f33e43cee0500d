// Stand-in for UMeng Share's com.umeng.socialize.UMShareAPI (a host service, not rebuilt).
// No platform app is reached: a platform counts as installed only after setInstalled(platform, true), and a sign-in
// answers with the profile given to setPlatformInfo. Answers run on the main thread after the call, or at the next
// onActivityResult; release() drops those not yet delivered.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UMShareAPI {

    /** UMeng's common SDK (9.x) looks this field up to tell a share SDK it supports (7.1.0 on); without it, it toasts at init. */
    static boolean isZyb;

    private static final String NOT_INSTALLED = "没有安装应用";

    private static UMShareAPI instance;
    private static final Set<SHARE_MEDIA> installed = EnumSet.noneOf(SHARE_MEDIA.class);
    private static final Map<SHARE_MEDIA, Map<String, String>> profiles = new EnumMap<>(SHARE_MEDIA.class);
    private static final Set<SHARE_MEDIA> authorized = EnumSet.noneOf(SHARE_MEDIA.class);
    private static ShareAction lastShare;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public static synchronized void setInstalled(SHARE_MEDIA platform, boolean isInstalled) {
        if (isInstalled) {
            installed.add(platform);
        } else {
            installed.remove(platform);
        }
    }

    public static synchronized void setPlatformInfo(SHARE_MEDIA platform, Map<String, String> profile) {
        if (profile == null) {
            profiles.remove(platform);
        } else {
            profiles.put(platform, new HashMap<>(profile));
        }
    }

    public static synchronized ShareAction getLastShare() {
        return lastShare;
    }

    public static synchronized void reset() {
        installed.clear();
        profiles.clear();
        authorized.clear();
        lastShare = null;
        if (instance != null) {
            instance.release();
        }
    }

    /**
     * Ignores the activity and reports only what setInstalled recorded, unlike UMeng, which checks
     * whether the platform's app is on the device.
     */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        synchronized (UMShareAPI.class) {
            return installed.contains(platform);
        }
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        synchronized (UMShareAPI.class) {
            return authorized.contains(platform);
        }
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        synchronized (UMShareAPI.class) {
            authorized.remove(platform);
        }
        if (listener == null) {
            return;
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, UMAuthListener.ACTION_DELETE, null);
            }
        });
    }

    /**
     * Reaches no platform: a stored profile completes and marks the platform authorized, otherwise
     * an uninstalled app gives onError and an installed one onCancel.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> profile;
        final boolean appInstalled;
        synchronized (UMShareAPI.class) {
            profile = profiles.containsKey(platform) ? new HashMap<>(profiles.get(platform)) : null;
            appInstalled = installed.contains(platform);
            if (profile != null) {
                authorized.add(platform);
            }
        }
        if (listener == null) {
            return;
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (profile != null) {
                    listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, profile);
                } else if (!appInstalled) {
                    listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE, new Throwable(NOT_INSTALLED));
                } else {
                    listener.onCancel(platform, UMAuthListener.ACTION_GET_PROFILE);
                }
            }
        });
    }

    /**
     * Opens no app; it records the action for getLastShare and answers onResult only when the
     * platform was marked installed.
     */
    void share(Activity activity, ShareAction action, final UMShareListener listener) {
        final SHARE_MEDIA platform = action.getPlatform();
        final boolean appInstalled = isInstall(activity, platform);
        synchronized (UMShareAPI.class) {
            lastShare = action;
        }
        if (listener == null) {
            return;
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (appInstalled) {
                    listener.onResult(platform);
                } else {
                    listener.onError(platform, new Throwable(NOT_INSTALLED));
                }
            }
        });
    }

    /**
     * Ignores its arguments and just delivers any queued answers now, rather than handing the
     * result to a platform handler as UMeng does.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        deliverPending();
    }

    public void release() {
        synchronized (pending) {
            pending.clear();
        }
    }

    private void enqueue(Runnable answer) {
        synchronized (pending) {
            pending.add(answer);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliverPending();
            }
        });
    }

    private void deliverPending() {
        List<Runnable> answers;
        synchronized (pending) {
            answers = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable answer : answers) {
            answer.run();
        }
    }
}
