/*
 * Runs a PayTask payment on an io thread and delivers its raw result string, then completion, to
 * the given Observer on the main thread; each pay() call starts its own run.
 */
package com.belrimex.www.utils.aply;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 支付宝支付：在子线程调起 PayTask，原始结果在主线程交给 observer（用 PayResult 解析）
 */
public class PayUtil {
    private final Activity mActivity;
    private final Observer<String> mObserver;

    public PayUtil(Activity activity, Observer<String> observer) {
        mActivity = activity;
        mObserver = observer;
    }

    /**
     * @param orderInfo 服务端签好的订单串
     */
    public void pay(final String orderInfo) {
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            String result = new PayTask(mActivity).pay(orderInfo, true);
            // RxJava 2 refuses null items, so a null result is sent as an empty string.
            emitter.onNext(result == null ? "" : result);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mObserver);
    }
}
