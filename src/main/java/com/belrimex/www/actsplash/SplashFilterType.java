package com.belrimex.www.actsplash;

/**
 * Progress of the splash's loading and the screen it goes on to.
 */
public enum SplashFilterType {
    /**
     * The Model emits the first two while loading; the last three pick the screen passed to
     * intentTo.
     */
    ON_NEXT_LOADING,//资源更新中
    GOTO_NEXT_ACTIVITY,//资源就绪，进入下一个界面
    INTENT_GUIDE,//引导页
    INTENT_ADVERT,//广告页
    INTENT_MAIN//主界面
}
