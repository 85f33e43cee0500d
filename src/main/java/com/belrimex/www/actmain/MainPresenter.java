package com.belrimex.www.actmain;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.belrimex.www.R;
import com.belrimex.www.data.modelBean.AppInfoItemsModel;
import com.belrimex.www.fragpageweb.PageRefresh;
import com.belrimex.www.utils.LogUtils;
import com.belrimex.www.view.TabMenuView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Builds the main screen from the configuration's nav items: one tab per item, the first being the
 * native home, the chat path the conversation list and every other item a web page; a page is
 * added the first time its tab is chosen and later shown or hidden. It also runs the centre bulge
 * button, the update check and the unread message badge.
 */
public class MainPresenter implements MainContract.Presenter {

    private static final String TAG = "MainPresenterLog";
    private static final String MENU_TAG = "mainMenuTab_";

    private final MainActivity xzActivity;
    private final MainContract.View xzView;
    private final MainModel xzModel;
    private final Set<String> addedTags = new HashSet<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    private boolean menuReady = false;
    private String bulgeTargetUrl;

    public MainPresenter(MainActivity activity, MainContract.View view, TabMenuView[] tabMenuViews) {
        xzActivity = activity;
        xzView = view;
        xzModel = new MainModel(tabMenuViews);
        xzView.setPresenter(this);
    }

    /**
     * The tabs are built on the first call; every call refreshes the unread badge.
     */
    @Override
    public void subscribe() {
        if (!menuReady) {
            menuReady = true;
            initAppInfo();
            xzView.checkUpdate();
        }
        xzActivity.changeToIndex3();
        xzAction_queryUnreadMsg();
    }

    @Override
    public void unSubscribe() {
        disposables.clear();
    }

    @Override
    public void initAppInfo() {
        xzModel.appInfoFormat();
        initMenuTab();
    }

    @Override
    public void initMenuTab() {
        ArrayList<TabMenuView> menuViews = xzModel.backMenuViewList();
        xzView.initMenuTab(xzModel.backMenuTabSize(), xzModel.backMenuBgColor());
        for (TabMenuView tab : menuViews) {
            final int index = tab.getMenuTabIndex();
            tab.setMenuTabDefault();
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMenuTabClickListener(index);
                }
            });
        }

        AppInfoItemsModel appInfo = xzModel.backAppInfoModel();
        if (xzModel.backBulgeShowOrHidden()) {
            setSpecialBulgeImage(xzModel.imageUrl(appInfo.getBulgeMenuPic()), appInfo.getBulgeMenuLink());
        } else {
            xzView.setSpecialBulgeImage("");
        }

        if (!menuViews.isEmpty()) {
            onMenuTabClickListener(xzModel.backMenuIndex());
        }
    }

    @Override
    public void onMenuTabClickListener(int index) {
        ArrayList<TabMenuView> menuViews = xzModel.backMenuViewList();
        if (index < 0 || index >= menuViews.size()) {
            return;
        }
        for (int i = 0; i < menuViews.size(); i++) {
            String fragTag = menuTag(i);
            Fragment fragment = xzView.findFragmentByTag(fragTag);
            if (i == index) {
                menuViews.get(i).setMenuTabActive();
                if (fragment != null) {
                    xzView.showMenuFragment(fragment);
                } else if (!addedTags.contains(fragTag)) {
                    addMenuFragment(xzModel.backMenuUrl(i), i);
                }
            } else {
                menuViews.get(i).setMenuTabDefault();
                if (fragment != null && !fragment.isHidden()) {
                    xzView.hideMenuFragment(fragment);
                }
            }
        }
        xzModel.setMenuIndex(index);
    }

    /**
     * The first tab is the native home page; the view picks the page type for the others by path.
     */
    @Override
    public void addMenuFragment(String pageUrl, int index) {
        String fragTag = menuTag(index);
        addedTags.add(fragTag);
        if (index == 0) {
            xzView.addMenuFragment(R.id.page_mainAct, fragTag);
        } else {
            xzView.addMenuFragment(pageUrl, fragTag);
        }
    }

    @Override
    public void xzAction_showSpecifiedMainPage(int parentIndex) {
        onMenuTabClickListener(parentIndex);
    }

    @Override
    public void xzAction_refreshMenuFragment() {
        xzModel.pageReFresh(xzView.findFragmentByTag(menuTag(xzModel.backMenuIndex())));
    }

    /**
     * Tells a tab page that it is in front again (-1: the tab shown now), as a page below a closed
     * one is told.
     */
    @Override
    public void xzAction_currentPage(int menuIndex) {
        int index = menuIndex < 0 ? xzModel.backMenuIndex() : menuIndex;
        Fragment fragment = xzView.findFragmentByTag(menuTag(index));
        if (fragment != null && fragment.getTag() != null) {
            EventBus.getDefault().post(new PageRefresh(fragment.getTag()));
        }
    }

    @Override
    public void xzAction_backAndRefresh() {
        xzAction_refreshMenuFragment();
    }

    @Override
    public void xzAction_queryUnreadMsg() {
        xzModel.queryUnreadMsgNum(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Integer unReadCount) {
                xzActivity.setUnReadCount(unReadCount);
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e(TAG, "queryUnreadMsg: " + e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void setSpecialBulgeImage(String imageUrl, String targetUrl) {
        bulgeTargetUrl = targetUrl;
        xzView.setSpecialBulgeImage(imageUrl);
    }

    public void onBulgeImageClickListener() {
        if (!TextUtils.isEmpty(bulgeTargetUrl)) {
            xzView.executeBulgeClick(bulgeTargetUrl);
        }
    }

    private static String menuTag(int index) {
        return MENU_TAG + index;
    }
}
