/*
 * Declares the three roles of the in-app browser screen: a view that shows pages and the action
 * menu, a presenter that carries out menu actions and exit checks, and a model holding launch
 * data.
 */
package com.belrimex.www.actbrowser;

import com.belrimex.www.BasePresenter;
import com.belrimex.www.BaseView;

public interface CustomBrowserContract {

    interface View extends BaseView {

        void initView();

        void loadWebView(String url);

        void gotoSystemBrowser(String pathUrl);

        void showMoreDialog();

        void dismissDialog();
    }

    interface Presenter extends BasePresenter {

        void intentToSystemBrowser();

        void copyPathUrlToClipboard();

        Boolean onFromAdvertPage();
    }

    interface Model {

        String backPathUrl();

        Boolean backFromAdvert();
    }
}
