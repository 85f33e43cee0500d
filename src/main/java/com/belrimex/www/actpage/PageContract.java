/*
 * Declares three roles for the page screen. The View, implemented by PageActivity, adds and
 * removes fragments and finishes the page. The Presenter keeps the fragment stack and decides each
 * navigation step, and the Model reads the launch bundle. The View reports each added fragment
 * back through onListAddFragment.
 */
package com.belrimex.www.actpage;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrimex.www.BasePresenter;
import com.belrimex.www.BaseView;

public interface PageContract {

    interface View extends BaseView<Presenter> {

        void initViews();

        void addFragmentToSide(int layoutId, String url, int filter);

        Fragment findFragmentByTag(String tag);

        void xzAddFragmentToLayout(String url, String tag, String requestData);

        void xzAction_removeFragment(Fragment fragment);

        void closeSlideLayout();

        void setLoadingIndicator(boolean active);

        void showAlertDialog(String message);

        void finish_page(Boolean refresh);
    }

    interface Presenter extends BasePresenter {

        boolean onBackPressPresenter();

        void onAddFragment(Bundle bundle);

        void onRemoveSpecifiedPages(int pageCount);

        void onListAddFragment(Fragment fragment);

        void addFragmentToSide(int layoutId, String url, int filter);

        void xzAction_backAndRefresh();

        void xzAction_currentPage(int pageIndex);

        void onBackButtonEvent();

        void onBackDeltaEvent(int delta);

        boolean onFromAdvertPage();
    }

    interface Model {

        Bundle backXzBundle();

        Boolean onFromAdvertAct();
    }
}
