/*
 * Sets up the application process. onCreate stores the singleton and only pre-initializes Umeng.
 * The full third-party setup (IM, utilities, dialogs, scanner, updater, X5 web view, Umeng and
 * WeChat) lives in initSdk, which onCreate does not call. attachBaseContext installs MultiDex
 * before onCreate runs. An inner lifecycle callback, registered in initSdk, counts started
 * activities to log when the app goes to the background, and starts the splash screen whenever an
 * activity is recreated from saved state.
 */
package com.belrimex.www.myapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.kongzue.dialog.util.DialogSettings;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.smtt.sdk.QbSdk;
import com.belrimex.www.actsplash.SplashActivity;
import com.belrimex.www.data.XzAccessToken;
import com.belrimex.www.data.XzConfig;
import com.belrimex.www.tim.tecent.helper.ConfigHelper;
import com.belrimex.www.utils.CommonUtils;
import com.belrimex.www.utils.wxpay.WxConstants;
import com.belrimex.www.zww.KtKt;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import update.UpdateAppUtils;

import www.KtApplication;

public class BaseApplication extends MultiDexApplication {

    /**
     * Tag for the background-entry log written by the inner lifecycle callback.
     */
    private final String TAG = "BaseApplicationLog";

    /**
     * Written only in onCreate, so it is null for any caller that runs before the application is
     * created.
     */
    private static BaseApplication mBaseApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the Umeng pre-init, so getInstance works for any code that runs after this
        // point.
        mBaseApplication = this;

        /**
         * 友盟预初始化
         */
        UMConfigure.preInit(this, XzConfig.UMAppKey, "友盟");
    }

    /**
     * Must be called separately after the application exists, because onCreate runs only the Umeng
     * pre-init. Utils and CommonUtils receive their context here before the later SDK steps run.
     */
    public void initSdk() {
        //初始化IM（IM SDK AppID）
        TUIKit.init(this, 0, new ConfigHelper().getConfigs());

        //初始化AppUtil
        Utils.init(this);

        // Keeps the application context, which lives as long as the process, for static helpers.
        CommonUtils.setContext(getApplicationContext());

        XzConfig.setDebugMode(false);

        /** StrictMode VM策略 **/
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }

        /** SharedPreferences 初始化 */
        XzAccessToken.initInstance(this);
        //对话框
        initDialog(this);

        // Does nothing below API 28; see disableAPIDialog.
        disableAPIDialog();


        KtApplication.Companion.init(this);
        //自身activity的监听，activity被异常回收后重建时重新打开SplashActivity
        registerActivityLifecycleCallbacks(new StatisticActivityLifecycleCallback());


        /***********************************初始化zxing扫描模块**************************************/
        ZXingLibrary.initDisplayOpinion(this);//初始化扫码

        /***********************************app下载模块***************************************/
        UpdateAppUtils.init(this);


        /***********************************初始化腾讯x5webview*******************************************/
        QbSdk.setDownloadWithoutWifi(true);
        // X5 preloading reports back asynchronously; only the view-init result is logged, and
        // core-init completion is ignored.
        QbSdk.PreInitCallback cb=new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                KtKt.log( " onViewInitFinished is " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        //x5内核初始化接口  预加载
        QbSdk.initX5Environment(getApplicationContext(),  cb);

        /*******************************初始化友盟相关模块*******************************/
        UMConfigure.setLogEnabled(false);
        // Full Umeng init, with the same app key and channel as the pre-init in onCreate plus the
        // push secret; SDK logging is switched off just before it.
        UMConfigure.init(this, XzConfig.UMAppKey, "友盟",
                UMConfigure.DEVICE_TYPE_PHONE, XzConfig.UmPushSecret);
        /** 参数1当前上下文context；参数2应用Appkey；
         * 参数3渠道名称；参数4设备类型，UMConfigure.DEVICE_TYPE_PHONE表示手机；参数5 Push推送Secret **/

        //配置微信  登陆微信
        PlatformConfig.setWeixin(WxConstants.APP_ID, WxConstants.API_KEY);

    }


    /**
     * 关闭Android P及以上的隐藏API警告弹窗
     */
    private void disableAPIDialog() {
        // Below API 28 the method returns without any reflection.
        if (Build.VERSION.SDK_INT < 28) {return;}
        try {
            // Any failure here (missing class, method or field, or denied access) is caught and
            // only printed, so startup continues.
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            //获取当前ActivityThread
            Object activityThread = currentActivityThread.invoke(null);

            //拿到原始的mHiddenApiWarningShown属性并修改
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Setting the flag on the current ActivityThread makes the process treat the
            // hidden-API warning as already shown.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the instance stored in onCreate, or null before onCreate has run.
     */
    public static synchronized BaseApplication getInstance() {
        return mBaseApplication;
    }


    /**
     * 弹窗组件的样式设置
     */
    private void initDialog(BaseApplication baseApplication) {
        // Dialogs and tips get the iOS-like style with light themes, can be cancelled, and do not
        // open the keyboard automatically. All fields are assigned before DialogSettings.init() is
        // called.
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        DialogSettings.theme = DialogSettings.THEME.LIGHT;//绘制风格
        DialogSettings.tipTheme = DialogSettings.THEME.LIGHT;//绘制提示框风格
        DialogSettings.cancelable = true;
        DialogSettings.cancelableTipDialog = true;
        DialogSettings.DEBUGMODE = true;
        DialogSettings.autoShowInputKeyboard = false;
        DialogSettings.init();
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, which happens before onCreate, so classes
        // in secondary dex files can load from then on.
        MultiDex.install(this);
    }


    /**
     * Registered in initSdk, so it only sees activity events that happen after that call.
     */
    class StatisticActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
        /*
         * 当前处于前台的activity数，用户两个activity切换时activity的生命周期为:
         * &#10;activity01 --> activity01.onPause
         * &#10;activity02 --> activity02.onCreate, onStart, onResume
         * &#10;activity01 --> activity01.onStop
         * &#10;所以foregroundActivities++ : 先activity02.onStart(), foregroundActivities = 1
         * &#10;然后 activity01.onStop(), foregroundActivities = 0
         * &#10;如果 调用--的方法在先，则出现foregroundActivities = -1的现象
         */
        private int foregroundActivities = 0;
        /**
         * Records whether the most recently stopped activity stopped for a configuration change;
         * onActivityStarted clears it.
         */
        private boolean isChangingConfiguration;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // A non-null bundle means the activity is being rebuilt from saved state, which also
            // covers configuration changes such as rotation. In every such case SplashActivity is
            // started.
            if (savedInstanceState != null) {

                Intent splashIntent = new Intent(activity, SplashActivity.class);
                // NEW_TASK is required because startActivity is called on the Application, not on
                // an Activity.
                splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(splashIntent);

            }

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Incremented on start, before the previous activity's stop, so switching activities
            // goes 1 → 2 → 1 and never passes through 0.
            foregroundActivities++;
            isChangingConfiguration = false;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // 先加1再减1，前台activity数归零即进入后台
            if (--foregroundActivities == 0) {
                // Reached only when the count falls from 1 to 0, meaning no started activity
                // remains.
                Log.i(TAG, "application enter background");
            }
            isChangingConfiguration = activity.isChangingConfigurations();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
