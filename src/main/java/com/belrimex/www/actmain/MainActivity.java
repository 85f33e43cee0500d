/*
 * Hosts the tabbed main screen: it looks up the tab views, and MainPresenter, built in onStart
 * with those views, then drives which fragments are added, shown or hidden in the page container
 * through the MainContract.View callbacks. Tab fragments are added once into R.id.page_mainAct and
 * afterwards toggled with show/hide transactions. Full-screen pages go to PageActivity with
 * startActivityForResult, and onActivityResult turns their result codes into presenter calls that
 * refresh or switch tabs. Runtime permission results flow through PermissionUtils into
 * mPermissionGrant. onCreate must run initViews before onStart, and onResume, onPause and
 * onActivityResult all rely on the presenter created in onStart.
 */
package com.belrimex.www.actmain;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.utils.Log;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.belrimex.www.BaseActivity;
import com.belrimex.www.HomeFragment2;
import com.belrimex.www.LocalBroadcast;
import com.belrimex.www.PermissionGrantListener;
import com.belrimex.www.R;
import com.belrimex.www.actpage.PageActivity;
import com.belrimex.www.actsplash.SplashActivity;
import com.belrimex.www.alertdialog.MyAlertDialog;
import com.belrimex.www.data.Constant;
import com.belrimex.www.data.modelBean.AccessToken;
import com.belrimex.www.data.modelBean.ReturnedData;
import com.belrimex.www.fragpageweb.PageWebFragment;
import com.belrimex.www.tim.tecent.conversation.ConversationFragment;
import com.belrimex.www.utils.CommonUtils;
import com.belrimex.www.utils.NotificationUtil;
import com.belrimex.www.utils.PermissionUtils;
import com.belrimex.www.utils.SharedPreferencesUtil;
import com.belrimex.www.utils.ToastUtils;
import com.belrimex.www.view.TabMenuView;
import com.belrimex.www.zww.H5LoginData;
import com.belrimex.www.zww.HomeTip;
import com.belrimex.www.zww.KtKt;
import com.belrimex.www.zww.UpBean;
import com.belrimex.www.zww.UpdateBean;
import com.belrimex.www.zww.PlayPermission;
import com.belrimex.www.zww.WebViewPage;
import com.umeng.socialize.UMShareAPI;
import com.wenming.library.NotifyUtil;

import java.util.List;

import model.UiConfig;
import model.UpdateConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import update.UpdateAppUtils;

/**
 * Acts both as the View driven by MainPresenter and as the listener that PageWebFragment instances
 * call for navigation and permission requests.
 */
public class MainActivity extends BaseActivity implements MainContract.View, PageWebFragment.OnFragmentPageWebListener {

    private static final String TAG = "MainActivityLog";
    int tabIndex = 0;

    private LocationManager lm;
    /**
     * Built once and reused; while it is non-null, checkGps treats the prompt as already shown, so
     * a later successful check dismisses it and switches to tab 0.
     */
    private MyAlertDialog dialogGps;
    private NotificationUtil notificationUtil;
    //主界面标签
    private TabMenuView indexTab, secondTab, chatTab, shopTab;
    //主界面标签数组
    private TabMenuView[] tabMenuViews;
    //未读消息条数
    private TextView tvNot;
    //主界面特殊标签
    public ImageView specialTab;
    //标签栏布局
    public LinearLayout tabLayout;

    public static int curMainPage;

    /**
     * Null until onStart; every lifecycle and result callback below dereferences it without a
     * check.
     */
    private MainPresenter mPresenter;
    private FragmentManager xzFragmentManager;
    /**
     * Reassigned before every change, because a FragmentTransaction can be committed only once.
     */
    private FragmentTransaction xzFragmentTran;
    /**
     * Holds the fragment most recently passed to showMenuFragment.
     */
    public Fragment showFragment;

    private PermissionGrantListener permissionGrantListener;
    /**
     * Set only by onRequestNeedPermission, so the stored listener fires only for requests coming
     * from a page, not for the location request in checkGps.
     */
    private boolean isInterfaceData = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private LocalBroadcast myreceiver;
    private boolean isLoginIM = false;
    /**
     * Starts at 0, so the first back press is always far more than 2000 ms later and shows the
     * exit toast.
     */
    private long exitTime = 0;

    /**
     * One callback shared by every permission request this activity makes, including the requests
     * forwarded from onRequestPermissionsResult.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            // Only request code 100 is handled; grants for any other code are ignored here.
            switch (requestCode) {
                case 100:
                    if (isInterfaceData) {
                        permissionGrantListener.onGrantHandle();
                        PermissionUtils.setDefaultPermissions();
                        // Clearing the flag makes the listener fire once per
                        // onRequestNeedPermission call, even if a later grant arrives.
                        isInterfaceData = false;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Needed for the @Subscribe methods below to receive events; undone in onDestroy.
        EventBus.getDefault().register(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        FrameLayout content = findViewById(android.R.id.content);
        // Runs possiblyResizeChildOfContent on every layout pass of the content root's first
        // child, including passes caused by the soft keyboard opening or closing.
        content.getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });

        myreceiver = new LocalBroadcast();
        // Receives "ACTION_PAY_CALLBACK" broadcasts for as long as the activity lives.
        registerReceiver(myreceiver, new IntentFilter("ACTION_PAY_CALLBACK"));
        // Must precede onStart, which hands tabMenuViews to the presenter.
        initViews();

        // Asynchronous home-tip request: a null body or null data shows nothing, and a failure is
        // silently dropped.
        KtKt.getHomeTips().enqueue(new Callback<HomeTip>() {
            @Override
            public void onResponse(Call<HomeTip> call, Response<HomeTip> response) {
                KtKt.log("首页弹窗:" + response.body());
                if (response.body() == null) {
                    return;
                }
                HomeTip.Data data = response.body().getData();
                if (data != null) {
                    KtKt.showHomeTip(MainActivity.this, data.getButtomtext(), data.getContent(), data.getButtomlink());
                }
            }

            @Override
            public void onFailure(Call<HomeTip> call, Throwable t) {
            }
        });
        // Handles a push target carried by the launching intent; onNewIntent covers intents
        // delivered to an existing instance.
        jumpPushUrl(getIntent());
    }

    /**
     * Any intent with a "jump_url" extra opens WebViewPage, passing the value on as "url"; intents
     * without the extra do nothing.
     */
    private void jumpPushUrl(Intent intent) {
        if (intent != null && intent.hasExtra("jump_url")) {
            String url = intent.getStringExtra("jump_url");
            Intent webIntent = new Intent(this, WebViewPage.class);
            webIntent.putExtra("url", url);
            startActivity(webIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        jumpPushUrl(intent);
    }

    /**
     * True only when some running process has this pid and the application's main process name,
     * meaning the code is running in the main process.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getApplicationInfo().processName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns at once when isLoginIM is set; otherwise it parses the "h5LoginData" JSON saved in
     * shared preferences with Gson.
     */
    public void checkLogin() {
        if (isLoginIM) return;
        H5LoginData h5LoginData = new Gson().fromJson(SharedPreferencesUtil.getString(CommonUtils.getContext(), "h5LoginData"), H5LoginData.class);
        if (h5LoginData == null) {

        }
    }

    /**
     * Switches to tab 3 only while SplashActivity.ISJUMP is set, then clears the flag so later
     * calls do nothing.
     */
    public void changeToIndex3() {
        if (SplashActivity.ISJUMP) {
            mPresenter.xzAction_showSpecifiedMainPage(3);
            SplashActivity.ISJUMP = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps one presenter across stop/start cycles, built with the tab array that initViews
        // filled.
        if (mPresenter == null) {
            mPresenter = new MainPresenter(this, this, tabMenuViews);
        }
    }

    public void initViews() {
        specialTab = findViewById(R.id.special_mainAct);
        //标签布局实例化
        tabLayout = findViewById(R.id.tabLay_mainAct);
        //标签实例化
        indexTab = findViewById(R.id.index_mainAct);
        secondTab = findViewById(R.id.second_mainAct);
        chatTab = findViewById(R.id.index_mainChat);
        shopTab = findViewById(R.id.index_shopAct);
        // Array position is the tab index used by the presenter: 0 index, 1 second, 2 chat, 3
        // shop.
        tabMenuViews = new TabMenuView[]{indexTab, secondTab, chatTab, shopTab};
        tvNot = findViewById(R.id.tvNot);
        //可以放心，是using android.support.v4.app.Fragment;
        xzFragmentManager = getSupportFragmentManager();
    }

    /**
     * Zero hides the badge, and counts above 99 are capped: 5 shows "5", while 150 shows "99".
     */
    public void setUnReadCount(int unReadCount) {
        KtKt.d("设置消息未读条数" + unReadCount);
        if (unReadCount == 0) {
            tvNot.setVisibility(View.GONE);
        } else {
            tvNot.setVisibility(View.VISIBLE);
            tvNot.setText(String.valueOf(unReadCount > 99 ? 99 : unReadCount));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        KtKt.log("MainActivity onResume");
        // Paired with unSubscribe in onPause, so the presenter works only while the screen is in
        // the foreground.
        mPresenter.subscribe();
        checkLogin();
        // Non-null only after the chat tab page was added by addMenuFragment.
        if (chatFragment != null) {
            chatFragment.refreshUi();
        }
        // Clears the notifications created through NotifyUtil with the same id whenever the screen
        // comes back.
        new NotifyUtil(CommonUtils.getContext(), 3).clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.unSubscribe();
        // Broadcasts a PlayPermission event on every pause.
        EventBus.getDefault().post(new PlayPermission());
    }

    @Override
    protected void onDestroy() {
        // The check avoids unregistering a subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Releases the share API, the payment receiver and TUIKit before the base class tears
        // down.
        UMShareAPI.get(this).release();
        unregisterReceiver(myreceiver);
        TUIKit.unInit();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit: a press at 10000 ms shows the toast, a press at 11500
        // ms (1500 apart) exits, but one at 12500 ms (2500 apart) shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtils.showShort(this.getApplicationContext(), "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Empty marker event; posting an instance makes onEventSignInOrOutRefresh query unread
     * messages.
     */
    public static class RefreshMessageNum {

    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the presenter may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSignInOrOutRefresh(MainActivity.RefreshMessageNum message) {
        KtKt.log("xzAction_queryUnreadMsg");
        mPresenter.xzAction_queryUnreadMsg();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTestEvent(AccessToken eventMessage) {

    }

    /**
     * Returns the tab at index 1 of tabMenuViews.
     */
    public TabMenuView getMineMenu(){
        return secondTab;
    }


    /**
     * 检查GPS状态
     */
    private void checkGps() {
        if (lm == null) {
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        boolean isStatus = false;
        // 判断GPS模块是否开启，如果没有开启，则提示开启
        isStatus = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isStatus) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Runtime permission requests exist only from API 23, so older devices skip the
                // request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Turns off PermissionUtils' explanation tips for this location request.
                    PermissionUtils.isShowPermissionTips = false;
                    PermissionUtils.setNeedMultiPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
                    PermissionUtils.requestMultiPermissions(this, mPermissionGrant);
                }
            }
            if (dialogGps != null) {
                dialogGps.dismiss();
                mPresenter.onMenuTabClickListener(0);
            }
        } else {
            // The dialog is created once with its cancel button hidden, so the only action offered
            // opens the system location settings.
            if (dialogGps == null) {
                dialogGps = new MyAlertDialog(this);
                dialogGps.setTitle("系统检测到未开启GPS定位服务, 请选择高精度定位");
                dialogGps.setSubmitText("开启定位");
                dialogGps.hideCancel();
                dialogGps.setDialogCallback(new MyAlertDialog.DialogCallBack() {
                    @Override
                    public void dialogDo() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 1315);
                    }
                });
            }
            dialogGps.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets PermissionUtils turn the raw results into calls on mPermissionGrant.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    /**
     * 处理页面跳转返回时的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, whatever its request code, before the code is inspected.
        mPresenter.xzAction_currentPage(-1);
        // Results from PageActivity: refresh, return to a given tab, or stay on the current page,
        // which needs no action.
        if (requestCode == Constant.XZ_REQUEST_CODE) {
            if (resultCode == Constant.XZ_RESULT_CODE_REFRESH) {
                mPresenter.xzAction_backAndRefresh();
            } else if (resultCode == Constant.XZ_RESULT_CODE_BACK_MAIN) {
                if (data != null && data.hasExtra("menuTabIndex")) {
                    // -2 marks "no tab given": an extra of 2 shows tab 2, while a missing extra or
                    // -2 leaves the tab unchanged.
                    int menuIndex = data.getIntExtra("menuTabIndex", -2);
                    if (menuIndex != -2) {
                        mPresenter.xzAction_showSpecifiedMainPage(menuIndex);
                    }
                }
            } else if (resultCode == Constant.XZ_RESULT_CODE_BACK_CURRENT_PAGE) {
            }
        } else if (requestCode != Constant.REQUEST_INSTALL_APK) {
            // All other codes except the install-permission request go to UMShareAPI so its share
            // and login callbacks complete.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }

        // Every result is also forwarded to menuHomeFragment when it exists.
        if (menuHomeFragment != null) {
            menuHomeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Left empty because the activity builds its own presenter in onStart.
     */
    @Override
    public void setPresenter(MainContract.Presenter presenter) {

    }

    @Override
    public void initMenuTab(int size, String bgColor) {
        // Sets the tab layout's weight sum to the tab count; an empty colour keeps the current
        // background.
        tabLayout.setWeightSum(size);
        //空字符返回
        if (TextUtils.isEmpty(bgColor)) return;
        // Color.parseColor expects a form such as "#FFFFFF" and throws IllegalArgumentException
        // for malformed strings.
        tabLayout.setBackgroundColor(Color.parseColor(bgColor));
    }

    @Override
    public void checkUpdate() {
        // Waits 1200 ms on tabLayout's handler before asking the server for the latest version.
        tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                KtKt.checkUpdateNew().enqueue(new Callback<UpBean>() {
                    @Override
                    public void onResponse(Call<UpBean> call, Response<UpBean> response) {
                        if (null != response && response.isSuccessful() && null != response.body()) {
                            UpBean upBean = response.body();
                            // An update is considered only when code is 0 and both data and appSet
                            // are present.
                            if (upBean.getCode() == 0 && null != response.body().getData() && null != response.body().getData().getAppSet()) {
                                UpdateBean updateBean = response.body().getData().getAppSet();
                                Log.i("devuser", "updateBean:" + updateBean.toString());
                                // A non-numeric version code leaves 0, which is never above a
                                // non-negative installed code, so no dialog appears.
                                int version = 0;
                                try {
                                    version = Integer.valueOf(updateBean.getVersionCode());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                Log.i("devuser", "version:" + version + "--getAppVersionCode:" + AppUtils.getAppVersionCode());
                                // For example, a server version "12" against installed version 11
                                // opens the dialog; "11" does not.
                                if (version > AppUtils.getAppVersionCode()) {
                                    UiConfig uiConfig = new UiConfig();
                                    uiConfig.setUiType("PLENTIFUL");
                                    uiConfig.setCancelBtnText("下次再说");
                                    UpdateConfig updateConfig = new UpdateConfig();
                                    // Forced only when the isForce string is exactly "true".
                                    updateConfig.setForce(updateBean.isForce().equals("true"));
                                    updateConfig.setCheckWifi(true);
                                    updateConfig.setShowNotification(true);
                                    UpdateAppUtils updateAppUtils = UpdateAppUtils.getInstance().apkUrl("https://" + updateBean.getApkUrl()).uiConfig(uiConfig).updateConfig(updateConfig);
                                    // "false" gets the "update now?" title; any other value gets
                                    // the "please update before use" title.
                                    updateAppUtils.updateTitle(updateBean.isForce().equals("false") ? "发现最新版本(v" + updateBean.getVersionName() + ")，是否更新" : "新版本(v" + updateBean.getVersionName() + ")发布，请更新后再使用").updateContent(updateBean.getUpdateContent()).update();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UpBean> call, Throwable t) {
                        // Failures only show a short network-error toast.
                        ToastUtils.showShort(MainActivity.this, "版本更新检测失败，网络异常");
                    }
                });
            }
        }, 1200);
    }

    @Override
    public void setSpecialBulgeImage(String imageUrl) {
        // An empty URL hides the centre button; otherwise Glide loads the image into it and clicks
        // are handed to the presenter.
        if (TextUtils.isEmpty(imageUrl)) {
            specialTab.setVisibility(View.GONE);
        } else {
            Glide.with(this).asBitmap().load(imageUrl).into(specialTab);
            specialTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPresenter.onBulgeImageClickListener();
                }
            });
        }
    }

    @Override
    public void executeBulgeClick(String clickUrl) {
        // Each click adds a new PageWebFragment over the page container with a slide-up animation,
        // tagged with the current time in milliseconds so tags differ.
        PageWebFragment pageWebFragment = PageWebFragment.newInstance(clickUrl, false, "", false);
        xzFragmentTran = xzFragmentManager.beginTransaction();
        String fragTag = String.valueOf(System.currentTimeMillis());
        xzFragmentTran.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out);
        xzFragmentTran.add(R.id.page_mainAct, pageWebFragment, fragTag);
        xzFragmentTran.commit();
    }

    @Override
    public void addMenuFragment(String pageUrl, String fragTag) {
        // The status bar colour follows the page: the union index page gets cf4f4f4 and all others
        // white, the same rule showMenuFragment applies.
        if (pageUrl.equals("/pages/union/index/index")) {
            ImmersionBar.with(this).fitsSystemWindows(true).barColor(R.color.cf4f4f4).autoDarkModeEnable(true).init();
        } else {
            ImmersionBar.with(this).fitsSystemWindows(true).barColor(R.color.white_color).autoDarkModeEnable(true).init();
        }
        // The chat page gets a ConversationFragment kept in chatFragment so onResume can refresh
        // it; every other URL gets a PageWebFragment.
        if (pageUrl.equals("/pages/belrimex/chat/index")) {
            chatFragment = ConversationFragment.newInstance(pageUrl);
            xzFragmentTran = xzFragmentManager.beginTransaction();
            Constant.menuTag = chatFragment.getTag();
            // Uses add rather than replace, so earlier tab fragments stay in the container and are
            // later toggled with show/hide.
            xzFragmentTran.add(R.id.page_mainAct, chatFragment, fragTag);
            xzFragmentTran.commit();
        } else {
            PageWebFragment pageWebFragment = PageWebFragment.newInstance(pageUrl, false, "", false);
            xzFragmentTran = xzFragmentManager.beginTransaction();
            Constant.menuTag = pageWebFragment.getTag();
            xzFragmentTran.add(R.id.page_mainAct, pageWebFragment, fragTag);
            xzFragmentTran.commit();
        }
    }

    public ConversationFragment chatFragment;

    @Override
    public void addMenuFragment(int fragRid, String fragTag) {
        menuHomeFragment = new HomeFragment2();
        xzFragmentTran = xzFragmentManager.beginTransaction();
        Constant.menuTag = menuHomeFragment.getTag();
        xzFragmentTran.add(R.id.page_mainAct, menuHomeFragment, fragTag);
        xzFragmentTran.commit();
    }

    public HomeFragment2 homeFragment;

    @Override
    public void addHomeFragment(int fragRid, String fragTag) {
        // Kept in homeFragment, separate from menuHomeFragment, so onActivityResult does not reach
        // this instance.
        homeFragment = new HomeFragment2();
        xzFragmentTran = xzFragmentManager.beginTransaction();
        Constant.menuTag = homeFragment.getTag();
        xzFragmentTran.add(R.id.page_mainAct, homeFragment, fragTag);
        xzFragmentTran.commit();
    }

    public HomeFragment2 menuHomeFragment;

    @Override
    public void showMenuFragment(Fragment fragment) {
        // The null check covers only the colour choice; the show transaction below still needs a
        // non-null fragment.
        if (fragment != null &&
                fragment instanceof PageWebFragment &&
                ((PageWebFragment) fragment).pageUrl.equals("/pages/union/index/index")) {
            ImmersionBar.with(this).fitsSystemWindows(true).barColor(R.color.cf4f4f4).autoDarkModeEnable(true).init();
        } else {
            ImmersionBar.with(this).fitsSystemWindows(true).barColor(R.color.white_color).autoDarkModeEnable(true).init();
        }
        showFragment = fragment;
        xzFragmentTran = xzFragmentManager.beginTransaction();
        xzFragmentTran.show(fragment);
        xzFragmentTran.commit();
    }

    @Override
    public void hideMenuFragment(Fragment fragment) {
        xzFragmentTran = xzFragmentManager.beginTransaction();
        xzFragmentTran.hide(fragment);
        xzFragmentTran.commit();
    }

    @Override
    public Fragment findFragmentByTag(String fragTag) {
        // Returns null when no fragment has the tag.
        return xzFragmentManager.findFragmentByTag(fragTag);
    }

    /**
     * 跳转到PageActivity展示页面，并等待返回结果
     */
    @Override
    public void xzIntentFragment(Bundle fragBundle) {
        // The bundle travels under Constant.XZ_PAGE_BUNDLE, and the result returns to
        // onActivityResult under Constant.XZ_REQUEST_CODE.
        Intent intent = new Intent(this, PageActivity.class);
        intent.putExtra(Constant.XZ_PAGE_BUNDLE, fragBundle);
        startActivityForResult(intent, Constant.XZ_REQUEST_CODE);
        // Must follow startActivityForResult to replace the default transition with the slide
        // animation.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * 页面A跳转页面B请求回调
     */
    @Override
    public void onFragmentPageWeb(Bundle fragMapBundle) {
        // Page-to-page requests from web fragments take the same PageActivity route as presenter
        // requests.
        xzIntentFragment(fragMapBundle);
    }

    @Override
    public void onFragmentIntentMap(Bundle mapBundle) {
    }

    @Override
    public void onBackMainPage(int tabType) {
        // -2 means "no tab", the same sentinel onActivityResult uses for menuTabIndex.
        if (tabType != -2) {
            mPresenter.xzAction_showSpecifiedMainPage(tabType);
        }
    }

    @Override
    public void onBackAndRefreshToAct() {
    }

    @Override
    public void onBackDeltaEvent(int delta) {
    }

    @Override
    public void onBackButtonEvent(boolean showBackButton) {
    }

    @Override
    public void onRemoveSpecifiedFragment(int def) {
    }

    @Override
    public void onResponseReturnData(ReturnedData returnedData) {
    }

    @Override
    public void onRequestNeedPermission(String[] permission, PermissionGrantListener listener) {
        // Flag and listener are stored before the request so the grant callback can find them.
        isInterfaceData = true;
        permissionGrantListener = listener;
        getNeedPermission(permission);
    }

    /**
     * Called directly, it requests the permissions without setting the flag, so no stored listener
     * is notified.
     */
    public void getNeedPermission(String[] permission) {
        PermissionUtils.setNeedMultiPermission(permission);
        PermissionUtils.requestMultiPermissions(this, mPermissionGrant);
    }

    private void startInstallPermissionSettingActivity() {
        // Opens this package's unknown-sources setting under REQUEST_INSTALL_APK, a code that
        // onActivityResult keeps away from UMShareAPI.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, Constant.REQUEST_INSTALL_APK);
    }

}
