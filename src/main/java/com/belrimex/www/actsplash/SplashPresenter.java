/*
 * Runs the splash as a chain of model calls, each step starting the next from its observer: app
 * info, parsing, toolbar settings, the H5 bundle, then routing. Every step's subscription goes
 * into one CompositeDisposable, so unSubscribe() or reload() cancels whatever step is in flight.
 * Two flags keep the chain from starting twice and from routing twice. Only the app-info and
 * parsing steps stop the chain on failure; toolbar and bundle failures are logged and the chain
 * carries on.
 */
package com.belrimex.www.actsplash;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrimex.www.R;
import com.belrimex.www.data.Constant;
import com.belrimex.www.data.XzConfig;
import com.belrimex.www.utils.CommonUtils;
import com.belrimex.www.utils.LogUtils;
import com.belrimex.www.utils.SharedPreferencesUtil;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Drives the splash: app configuration, then the page toolbar settings, then the H5 bundle; once the
 * bundle is ready it asks for the SDK keys (without waiting for them) and opens the guide on a
 * first install that has guide pictures configured, else the advert when one is set, else the main
 * screen.
 */
public class SplashPresenter implements SplashContract.Presenter {

    private static final String TAG = "SplashPresenterLog";

    /**
     * 引导页图片
     */
    private static final int[] GUIDE_IMAGES = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    private final SplashContract.View xzView;
    private final SplashModel xzModel;
    private final Context xzAppContext;
    /**
     * Holds the subscription of the step in flight; clear() disposes it but leaves the container
     * usable, which reload() depends on.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set by the first subscribe(), so coming back to the screen does not restart the chain;
     * reload() sets it too.
     */
    private boolean started = false;
    /**
     * The bundle step can reach routing from both onNext and onError, and this flag keeps the next
     * screen from opening twice.
     */
    private boolean routed = false;

    public SplashPresenter(SplashContract.View view, LifecycleProvider<ActivityEvent> provider) {
        xzView = view;
        xzAppContext = CommonUtils.getContext();
        // The model gets this presenter so it can call showAlertDialog() when the configuration is
        // too old.
        xzModel = new SplashModel(this, provider);
        xzView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        if (!started) {
            started = true;
            queryAppInfo();
        }
    }

    @Override
    public void unSubscribe() {
        // Cancels the step in flight but leaves started set, so a later subscribe() does not
        // resume the chain; reload() is the way to start over.
        disposables.clear();
    }

    @Override
    public void reload() {
        // Cancels any step still running first, so an old step's callback cannot act after the new
        // chain has begun.
        disposables.clear();
        // Cleared so the new chain may open the next screen even if an earlier chain already did.
        routed = false;
        started = true;
        queryAppInfo();
    }

    /**
     * SplashModel calls this from its background thread, so the dialog is shown on the main thread.
     */
    @Override
    public void showAlertDialog() {
        // This runnable is not added to disposables, so unSubscribe() does not cancel a pending
        // dialog.
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                xzView.showAlertDialog("当前应用配置版本过旧，无法进入应用");
            }
        });
    }

    private void queryAppInfo() {
        xzModel.queryAppInfo(new StepObserver<String>() {
            @Override
            public void onNext(String data) {
                // The model reports a non-zero response code as the string "error" rather than
                // through onError; onError here means the request itself failed.
                if ("error".equals(data)) {
                    xzView.showLoadFailed("获取应用配置失败，请稍后重试");
                } else {
                    parsingAppInfo(data);
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e(TAG, "queryAppInfo: " + e);
                xzView.showLoadFailed("网络连接失败，请检查网络后重试");
            }
        });
    }

    private void parsingAppInfo(String data) {
        xzModel.parsingAppInfoData(new StepObserver<String>() {
            @Override
            public void onNext(String next) {
                // Stored before the next step so later steps and screens see the CDN prefix read
                // from the parsed configuration.
                XzConfig.xzQiNiuUrl = xzModel.backQiNiu();
                queryToolBarInfo();
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e(TAG, "parsingAppInfoData: " + e);
                xzView.showLoadFailed("应用配置有误，请稍后重试");
            }
        }, data);
    }

    /**
     * The toolbar settings only style the pages, so the splash goes on without them.
     */
    private void queryToolBarInfo() {
        xzModel.queryToolBarInfo(new StepObserver<Boolean>() {
            @Override
            public void onNext(Boolean hasToolBar) {
                LogUtils.i(TAG, "queryToolBarInfo: " + hasToolBar);
                queryManifestData();
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e(TAG, "queryToolBarInfo: " + e);
                queryManifestData();
            }
        });
    }

    /**
     * Without a new bundle the one copied from the assets is used, so a failed update still goes on.
     */
    private void queryManifestData() {
        xzModel.queryManifestData(new StepObserver<SplashFilterType>() {
            @Override
            public void onNext(SplashFilterType type) {
                // Only the two progress values are acted on; any other value from the bundle step
                // is ignored.
                if (type == SplashFilterType.ON_NEXT_LOADING) {
                    xzView.showLoading("资源更新中，请稍候...");
                } else if (type == SplashFilterType.GOTO_NEXT_ACTIVITY) {
                    gotoNextActivity();
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e(TAG, "queryManifestData: " + e);
                gotoNextActivity();
            }
        });
    }

    private void gotoNextActivity() {
        if (routed) {
            return;
        }
        routed = true;
        // The SDK key request is not added to disposables and its results are ignored, so routing
        // goes ahead at once and unSubscribe() does not cancel it.
        xzModel.querySdkConfigData(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean done) {
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e(TAG, "querySdkConfigData: " + e);
            }

            @Override
            public void onComplete() {
            }
        });

        String adPage = xzModel.backAdvertPage();
        // A missing entry reads as false, so a fresh install counts as first; this class only
        // reads the flag.
        boolean firstInstall = !SharedPreferencesUtil.getBoolean(xzAppContext, Constant.INSTALL_NOT_FIRST, false);
        // Worked cases: first install with a guide page opens the guide with adPage, adLink and
        // three drawable ids; otherwise a non-empty advert page opens the advert; otherwise the
        // main screen opens with a null bundle. A first install without a guide page falls through
        // to the advert check.
        if (firstInstall && !TextUtils.isEmpty(xzModel.backGuidePage())) {
            Bundle bundle = advertBundle(adPage);
            bundle.putIntArray("imgArray", GUIDE_IMAGES);
            xzView.intentTo(bundle, SplashFilterType.INTENT_GUIDE);
        } else if (!TextUtils.isEmpty(adPage)) {
            xzView.intentTo(advertBundle(adPage), SplashFilterType.INTENT_ADVERT);
        } else {
            xzView.intentTo(null, SplashFilterType.INTENT_MAIN);
        }
    }

    /**
     * The guide and advert bundles are both built here, so the two screens read the same adPage
     * and adLink keys.
     */
    private Bundle advertBundle(String adPage) {
        Bundle bundle = new Bundle();
        bundle.putString("adPage", adPage);
        bundle.putString("adLink", xzModel.backAdvertLink());
        return bundle;
    }

    /**
     * Base for the chain's observers: each subscription is registered with disposables so clear()
     * cancels the step, and completion is ignored because each step acts in onNext or onError.
     */
    private abstract class StepObserver<T> implements Observer<T> {
        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onComplete() {
        }
    }
}
