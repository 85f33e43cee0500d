package com.belrimex.www.actmain;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.belrimex.www.actsplash.ToolBarAndMenuTabUtils;
import com.belrimex.www.api.XzRetrofitClient;
import com.belrimex.www.data.Constant;
import com.belrimex.www.data.XzAccessToken;
import com.belrimex.www.data.XzConfig;
import com.belrimex.www.data.modelBean.AppInfoItemsModel;
import com.belrimex.www.data.modelBean.CurrentPageBean;
import com.belrimex.www.utils.CommonUtils;
import com.belrimex.www.utils.LogUtils;
import com.belrimex.www.utils.SharedPreferencesUtil;
import com.belrimex.www.view.TabMenuView;
import com.belrimex.www.zww.KtKt;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The main screen's data: the "nav" part of the app configuration the splash kept, the tab views
 * filled from its items (one per item, as many as the layout holds; the first item marked active
 * is shown first), the tab shown now, and the unread message count.
 */
public class MainModel implements MainContract.Model {

    private static final String TAG = "MainModelLog";

    private final TabMenuView[] tabMenuViews;
    private final ArrayList<TabMenuView> menuViewList = new ArrayList<>();
    private final List<String> menuUrlList = new ArrayList<>();
    private AppInfoItemsModel appInfoModel = new AppInfoItemsModel();
    private String qiNiuUrl = "";
    private int menuIndex = 0;

    public MainModel(TabMenuView[] tabMenuViews) {
        this.tabMenuViews = tabMenuViews;
    }

    @Override
    public AppInfoItemsModel backAppInfoModel() {
        return appInfoModel;
    }

    @Override
    public void setMenuIndex(int menuIndex) {
        this.menuIndex = menuIndex;
    }

    /**
     * A tab page that receives CurrentPageBean with its own tag loads itself again.
     */
    @Override
    public void pageReFresh(Fragment fragment) {
        if (fragment != null && fragment.getTag() != null) {
            EventBus.getDefault().post(new CurrentPageBean(fragment.getTag()));
        }
    }

    @Override
    public void appInfoFormat() {
        menuViewList.clear();
        menuUrlList.clear();
        menuIndex = 0;
        JSONObject menuObj = ToolBarAndMenuTabUtils.getMenuObj();
        if (menuObj != null) {
            qiNiuUrl = menuObj.optString("qiniu", "");
            JSONObject nav = menuObj.optJSONObject("nav");
            if (nav != null) {
                appInfoModel = new Gson().fromJson(nav.toString(), AppInfoItemsModel.class);
            }
        }
        List<AppInfoItemsModel.ItemsBean> items = appInfoModel.getItems();
        boolean activeFound = false;
        for (int i = 0; i < tabMenuViews.length; i++) {
            TabMenuView tab = tabMenuViews[i];
            if (items == null || i >= items.size() || items.get(i) == null) {
                tab.setVisibility(View.GONE);
                continue;
            }
            AppInfoItemsModel.ItemsBean item = items.get(i);
            String url = item.getUrl() == null ? "" : item.getUrl();
            tab.setVisibility(View.VISIBLE);
            tab.setMenuTabIndex(menuViewList.size());
            tab.setMenuTabName(item.getName());
            tab.setMenuTabUrl(url);
            tab.setImageUrl(imageUrl(item.getIcon()));
            tab.setImageUrlActive(imageUrl(item.getActiveIcon()));
            if (appInfoModel.getDisplayText() != null) {
                tab.setTextStatue(appInfoModel.getDisplayText());
            }
            if (!activeFound && "1".equals(item.getActive())) {
                menuIndex = menuViewList.size();
                activeFound = true;
            }
            menuViewList.add(tab);
            menuUrlList.add(url);
        }
    }

    @Override
    public ArrayList<TabMenuView> backMenuViewList() {
        return menuViewList;
    }

    /**
     * The page path of the tab at index, as the configuration gives it.
     */
    public String backMenuUrl(int index) {
        return menuUrlList.get(index);
    }

    @Override
    public int backMenuTabSize() {
        return menuViewList.size();
    }

    /**
     * Empty unless the configured colour is one Color.parseColor reads ("#fff" is not).
     */
    @Override
    public String backMenuBgColor() {
        String color = appInfoModel.getNavBgcolor();
        if (TextUtils.isEmpty(color)) {
            return "";
        }
        try {
            Color.parseColor(color);
            return color;
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "navBgcolor: " + color);
            return "";
        }
    }

    @Override
    public int backMenuIndex() {
        return menuIndex;
    }

    @Override
    public String backQiNiuUrl() {
        return qiNiuUrl;
    }

    @Override
    public boolean backBulgeShowOrHidden() {
        return "1".equals(appInfoModel.getBulgeMenu()) && !TextUtils.isEmpty(appInfoModel.getBulgeMenuPic());
    }

    /**
     * Pictures given as paths live on the configured CDN.
     */
    public String imageUrl(String path) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        return qiNiuUrl + path;
    }

    /**
     * Emits the user's unread message count; a reply without a count (no one logged in) counts as 0.
     */
    public void queryUnreadMsgNum(Observer<Integer> observer) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                try {
                    String loginUid = SharedPreferencesUtil.getString(CommonUtils.getContext(), Constant.LOGIN_WEBSITE_UID, "");
                    Map<String, String> params = new HashMap<>();
                    params.put("data", "");
                    params.put("login_website_uid", loginUid);
                    params.put("loginUid", loginUid);
                    params.put("clientKey", SharedPreferencesUtil.getString(CommonUtils.getContext(), Constant.CLIENT_KEY, ""));
                    if (!XzAccessToken.getInstance().zsTokenIsExpire()) {
                        XzAccessToken.getInstance().zsRequestAccessToken();
                    }
                    Map<String, String> header = new HashMap<>();
                    header.put("AUTHORIZATION", XzAccessToken.getInstance().zsReturnAccessToken());
                    header.put("from", Constant.deviceFrom);
                    header.putAll(KtKt.getHeads());
                    Response<ResponseBody> response = XzRetrofitClient.zsGetRequestClient()
                            .generalRequestUrl("http://noticemsg" + XzConfig.APP_HOST + "/modulerpc/getUnRead", header, params)
                            .execute();
                    if (response.isSuccessful() && response.body() != null) {
                        String body = response.body().string();
                        LogUtils.i(TAG, "getUnRead: " + body);
                        JSONObject result = new JSONObject(body);
                        Object data = result.opt("data");
                        emitter.onNext(data instanceof Integer ? (Integer) data : 0);
                    }
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.tryOnError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
