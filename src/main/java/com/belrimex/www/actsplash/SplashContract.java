package com.belrimex.www.actsplash;

import android.os.Bundle;

import com.belrimex.www.BasePresenter;
import com.belrimex.www.BaseView;

import java.io.IOException;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

/**
 * MVP contract of the splash: the Model fetches and keeps the app configuration, the toolbar
 * settings, the H5 bundle and the SDK keys; the View shows progress and opens the next screen.
 */
public interface SplashContract {

    /**
     * Holds what the splash fetched. The presenter reads backQiNiu right after parsingAppInfoData
     * emits, and reads the other getters only once the bundle step has finished.
     */
    interface Model {

        /**
         * 解析AppInfo配置：发出"next"；配置不是新版本（nav.bottomNav不为"1"）时改为调用presenter的showAlertDialog()
         */
        void parsingAppInfoData(Observer<String> pObserver, String infoStr);

        /**
         * An empty result means no advert page, and the splash then goes to the main screen.
         */
        String backAdvertPage();

        /**
         * Read only when an advert page is set; it goes into the bundle with the key "adLink".
         */
        String backAdvertLink();

        /**
         * An empty result means no guide, even on a first install.
         */
        String backGuidePage();

        /**
         * The presenter copies this into XzConfig.xzQiNiuUrl before querying the toolbar settings.
         */
        String backQiNiu();

        /**
         * 查询AppInfo配置：发出data字符串，code不为0时发出"error"
         */
        void queryAppInfo(Observer<String> pObserver);

        /**
         * 查询各页面的标题栏设置：发出是否取得
         */
        void queryToolBarInfo(Observer<Boolean> pObserver);

        /**
         * 更新H5静态资源：下载或复制时先发出ON_NEXT_LOADING，就绪后发出GOTO_NEXT_ACTIVITY
         */
        void queryManifestData(Observer<SplashFilterType> pObserver);

        /**
         * Emits the bundle's progress on the given emitter; an IOException ends it with an error.
         */
        void queryAppSourceData(ObservableEmitter<SplashFilterType> pEmitter) throws IOException;

        /**
         * 查询第三方SDK的key；不向observer发出结果
         */
        void querySdkConfigData(Observer<Boolean> pObserver);
    }

    /**
     * Every text passed to these methods is final and shown as it is.
     */
    interface View extends BaseView<Presenter> {

        /**
         * 正在更新资源
         */
        void showLoading(String message);

        /**
         * 配置过旧，无法进入应用
         */
        void showAlertDialog(String message);

        /**
         * 配置获取失败，可重试
         */
        void showLoadFailed(String message);

        /**
         * 跳转引导页、广告页或主界面；dataBundle 只用于引导页和广告页
         */
        void intentTo(Bundle dataBundle, SplashFilterType intentType);
    }

    /**
     * subscribe starts loading only once; reload starts it again from the app configuration.
     */
    interface Presenter extends BasePresenter {

        /**
         * 配置过旧时提示（可在任意线程调用）
         */
        void showAlertDialog();

        /**
         * 重新加载
         */
        void reload();
    }
}
