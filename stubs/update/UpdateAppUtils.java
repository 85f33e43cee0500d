// Stand-in for UpdateAppUtils 2.x (com.github.teprinciple:UpdateAppUtils) update.UpdateAppUtils: the app-update prompt.
// The dialog is shown on the activity in front; fetching the APK is left to the system through ACTION_VIEW.
package update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import model.UiConfig;
import model.UpdateConfig;

/**
 * Keeps the update settings on one shared instance through chained setters. init(Context) must run
 * first: it records the application and registers a callback that follows the resumed activity.
 * update() builds an AlertDialog on that activity, and returns without showing anything if there
 * is no such activity or it is finishing. When the update is forced, the dialog has no cancel
 * button, cannot be cancelled, and stays open after the update button opens the link.
 */
public class UpdateAppUtils {

    private static final UpdateAppUtils INSTANCE = new UpdateAppUtils();

    private static Context appContext;
    private static Application tracking;
    private static WeakReference<Activity> frontActivity = new WeakReference<>(null);

    private String apkUrl = "";
    private String updateTitle = "发现新版本";
    private String updateContent = "";
    private UiConfig uiConfig = new UiConfig();
    private UpdateConfig updateConfig = new UpdateConfig();

    private UpdateAppUtils() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        if (context instanceof Activity) {
            frontActivity = new WeakReference<>((Activity) context);
        }
        if (tracking != appContext && appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(new FrontActivityTracker());
            tracking = (Application) appContext;
        }
    }

    public static UpdateAppUtils getInstance() {
        return INSTANCE;
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils updateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
        return this;
    }

    public UpdateAppUtils updateContent(String updateContent) {
        this.updateContent = updateContent;
        return this;
    }

    public UpdateAppUtils uiConfig(UiConfig uiConfig) {
        this.uiConfig = uiConfig;
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
        return this;
    }

    public void update() {
        if (appContext == null) {
            throw new IllegalStateException("UpdateAppUtils.init(Context) must be called before update()");
        }
        final Activity activity = frontActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final boolean force = updateConfig.getForce();
        final String url = apkUrl;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(updateTitle)
                .setMessage(updateContent)
                .setCancelable(!force)
                .setPositiveButton("立即更新", null);
        if (!force) {
            builder.setNegativeButton(uiConfig.getCancelBtnText(), null);
        }
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            openDownload(activity, url);
            if (!force) {
                dialog.dismiss();
            }
        });
    }

    private static void openDownload(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可以下载更新的应用", Toast.LENGTH_SHORT).show();
        }
    }

    private static class FrontActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            frontActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (frontActivity.get() == activity) {
                frontActivity.clear();
            }
        }
    }
}
