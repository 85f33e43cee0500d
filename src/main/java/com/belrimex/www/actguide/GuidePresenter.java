/*
 * Connects the guide view to GuideModel. On subscribe it loads the image ids and either fills the
 * pager and dots or leaves at once. It tracks the selected page so it can move the highlighted
 * dot. When leaving, it records first-run state and then picks the advert or main screen.
 */
package com.belrimex.www.actguide;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrimex.www.actsplash.SplashFilterType;
import com.belrimex.www.data.Constant;
import com.belrimex.www.utils.CommonUtils;
import com.belrimex.www.utils.SharedPreferencesUtil;

public class GuidePresenter implements GuideContract.Presenter {
    private String TAG="GuidePresenterLog";
    private GuideContract.View xzView;
    private Context xzAppContext;
    private GuideModel xzModel;

    private int[] imgArray;
    private int currentPosition=0;

    /**
     * initView runs before the model is built, so the view's widgets exist before subscribe fills
     * them.
     */
    public GuidePresenter(GuideContract.View view, Intent intent){
        xzView=view;
        xzAppContext= CommonUtils.getContext();
        view.initView();
        xzModel=new GuideModel(intent);
    }

    @Override
    public void subscribe() {
        setIndicator();
    }

    @Override
    public void unSubscribe() {
    }

    @Override
    public void setIndicator() {
        imgArray= xzModel.backImageData();
        if(imgArray==null||imgArray.length==0){
            gotoNextActivity();
        }else {
            xzView.initViewPager(imgArray);
            xzView.initIndicatorView(imgArray.length);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Example: from page 0, selecting page 2 greys dot 0, marks dot 2 red and stores 2.
        // Reselecting the current page changes nothing.
        if (position != currentPosition) {
            xzView.setIndicatorPoint(currentPosition, false);
            xzView.setIndicatorPoint(position, true);
            currentPosition = position;
        }
    }

    @Override
    public void gotoNextActivity() {
        // Both exits, an empty image list and a tap on the last page, pass through here, so the
        // first-install flag and current version code are saved before any navigation.
        SharedPreferencesUtil.putBoolean(xzAppContext,Constant.INSTALL_NOT_FIRST,true);
        SharedPreferencesUtil.putInt(xzAppContext,Constant.APP_VERSION_CODE,CommonUtils.getVersionCode());

        String adUrl=xzModel.backAdImageUrl();
        // isEmpty treats null and an empty string alike, so a missing ad page goes straight to the
        // main screen with no bundle.
        if (TextUtils.isEmpty(adUrl)) {
            xzView.intentTo(null,SplashFilterType.INTENT_MAIN);
        } else {
            xzView.intentTo(xzModel.backAdBundle(), SplashFilterType.INTENT_ADVERT);
        }
    }
}
