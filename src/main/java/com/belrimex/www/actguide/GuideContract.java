/*
 * Splits the guide screen into three parts: a Model that reads the launch intent and supplies
 * image ids and ad data, a View that builds the pager and dots and switches screens, and a
 * Presenter that reacts to subscription, page changes and leaving.
 */
package com.belrimex.www.actguide;

import android.content.Intent;
import android.os.Bundle;

import com.belrimex.www.BasePresenter;
import com.belrimex.www.BaseView;
import com.belrimex.www.actsplash.SplashFilterType;

public interface GuideContract {
    interface Model{
        void parsingIntentData(Intent intent);
        int[] backImageData();
        String backAdImageUrl();
        Bundle backAdBundle();
    }

    interface View extends BaseView {
        void initView();
        void initIndicatorView(int size);
        void initViewPager(int[] images);
        void setIndicatorPoint(int position,boolean isSelect);
        void intentTo(Bundle dataBundle, SplashFilterType intentType);
    }

    interface Presenter extends BasePresenter {
        void setIndicator();
        void gotoNextActivity();
        void onPageSelected(int position);
    }
}
