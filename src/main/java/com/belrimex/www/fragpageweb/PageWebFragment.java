/*
 * Hosts a Tencent X5 WebView page inside a pull-to-refresh layout under a native toolbar, and
 * serves as the view half of PageWebPresenter, which drives loading, the JS bridge and toolbar
 * setup through the methods here. The arguments written by newInstance are read in onCreate, and
 * initView looks up the views. onStart then, once, while the fragment is user-visible, styles the
 * swipe layout, configures the WebView and builds the presenter. onResume, onPause,
 * onHiddenChanged and the EventBus handlers all call into that presenter. Bridge actions arrive as
 * xzAction_ methods, which either hand navigation to the host activity through
 * OnFragmentPageWebListener or open native pickers whose results go back to the page through
 * XzConfig.myJsCallBack. EventBus events matched by fragment tag re-show pages, re-parse them, or
 * deliver pending dialog-bridge results.
 */
package com.belrimex.www.fragpageweb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.trello.navi2.component.support.NaviFragment;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.navi.NaviLifecycle;
import com.belrimex.www.PermissionGrantListener;
import com.belrimex.www.R;
import com.belrimex.www.actbrowser.CustomBrowserActivity;
import com.belrimex.www.actguide.ProjectGuideActivity;
import com.belrimex.www.actmain.MainActivity;
import com.belrimex.www.actpage.PageActivity;
import com.belrimex.www.data.Constant;
import com.belrimex.www.data.XzConfig;
import com.belrimex.www.data.modelBean.CurrentPageBean;
import com.belrimex.www.data.modelBean.HtmlDataBean;
import com.belrimex.www.data.modelBean.ReturnedData;
import com.belrimex.www.mypopupWindow.ChangeAddressPopupWindow;
import com.belrimex.www.mypopupWindow.ChangeDataPopupWindow;
import com.belrimex.www.mypopupWindow.DatePickerPopupWindow;
import com.belrimex.www.mypopupWindow.MyDatePopupWindow;
import com.belrimex.www.utils.CommonUtils;
import com.belrimex.www.utils.NotchUtils;
import com.belrimex.www.utils.ToastUtils;
import com.belrimex.www.utils.wxpay.WxConstants;
import com.belrimex.www.view.MyWebView;
import com.belrimex.www.zww.KtKt;
import com.belrimex.www.zww.ProjectGuide;
import com.belrimex.www.zww.indexbar_.DisplayUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activities that contain this fragment must implement the
 * {@link PageWebFragment.OnFragmentPageWebListener} interface
 */
public class PageWebFragment extends NaviFragment implements PageWebContract.View{

    /**
     * Bundle keys shared by newInstance and onCreate. The four must stay distinct, or one argument
     * would overwrite another in the same Bundle.
     */
    private static final String ARG_PAGE_URL = "param1";                          //PageUrl
    private static final String ARG_IN_PAGE_ACTIVITY = "param2";                          //bPageAct
    private static final String ARG_REQUEST_DATA = "param3";                          //requestData
    private static final String ARG_FROM_ADVERT = "param4";                          //fromAdAct

    public static final String M_TAG = "PageWebFragmentLog";                    //TAG

    /**
     * The host activity, set in onAttach and cleared in onDetach. Every onButton helper checks it
     * for null, so a call after detach does nothing instead of reaching a stale activity.
     */
    private OnFragmentPageWebListener mListener;                                //Listener
    /**
     * Lifecycle provider fed by this NaviFragment's own events. It is passed to the presenter so
     * the presenter's Rx work can be bound to fragment lifecycle events.
     */
    private LifecycleProvider<FragmentEvent> provider = NaviLifecycle.createFragmentLifecycleProvider(this);

    /**
     * Built in onStart rather than onCreate, and only once. onResume, onPause, onHiddenChanged,
     * onActivityResult and the event handlers all assume it already exists.
     */
    private PageWebPresenter xzPresenter;  //Presenter

    private MyWebView mWebView;                     //WebView
    public SwipeRefreshLayout swipeLay;             //下拉刷新布局
    private LinearLayout tipLay;                    //加载提示

    /**
     * The route or URL this page shows. setToolBar and setToolBarLayStyle compare it against fixed
     * route strings, and onEventHandlerReturnedData compares it with the presenter's BRIDGE_FROM.
     */
    public String pageUrl;
    private String requestData;                     //传递的data
    private boolean bPageAct;                       //是否为 pageActivity
    /**
     * The latest vertical offset reported by the scroll callback. The touch listener only turns
     * pull-to-refresh back on while this is 0, meaning the page sits at its top.
     */
    private int mWebScrollY = 0;                          //记录当前页面的偏移量
    /**
     * Touch-down coordinates, kept so that a later ACTION_MOVE can tell a horizontal drag from a
     * vertical one.
     */
    private float mPosX;
    private float mPosY;
    /**
     * When true, the scroll callback disables pull-to-refresh as soon as the page leaves its top.
     * It starts false, so only the touch listener turns refresh off.
     */
    private boolean bFinishClosing = false;

    public LinearLayout toolBarLay;
    private View trans;
    private RelativeLayout fatherLay;
    private FrameLayout middleToolbar;
    public TextView titleToolBar;
    public TextView backToolBar;
    public ImageView leftImageToolBar;
    public TextView leftTextToolBar;
    public TextView rightTextToolBar;
    public ImageView rightImgToolBar;
    public FrameLayout rightToolBar;
    public FrameLayout leftToolBar;
    /**
     * The two badge views. msgNum and shopCarNum are not looked up in initView; they are pointed
     * at one of these two by onToolBarMessageListener and onToolBarShopCartListener.
     */
    public TextView toolbarNumRight;
    public TextView toolbarNumLeft;
    public LinearLayout middleSearch;
    public TextView middleSearchTitle;
    /**
     * setMessageNumber and setShopCartNumber write through these aliases. The matching listener
     * method must therefore have chosen a side before a count is set.
     */
    public TextView msgNum;
    public TextView shopCarNum;

    private ScaleAnimation scaleAnimation;              //缩放动画
    private AlphaAnimation alphaAnimation;

    /**
     * The pickers are created on first use and reused afterwards. Each xzAction_ picker method
     * replaces its listeners on every call, so only the latest caller receives the result.
     */
    public ChangeAddressPopupWindow mChangeAddressPopupWindow;
    public ChangeDataPopupWindow mChangeDataPopupWindow;
    private MyDatePopupWindow datePopupWindow;
    private MyDatePopupWindow timePopupWindow;
    private DatePickerPopupWindow datePickerPopupWindow;
    /**
     * The pull-to-refresh state the presenter wants, recorded by setStateSwipeRefresh. The scroll
     * and touch handlers only re-enable the swipe layout while this is true, so a page that turned
     * refresh off stays off.
     */
    private boolean isSwipeEnable = true;

    /**
     * Forwarded to CustomBrowserActivity under Constant.XZ_FROM_ADVERT by xzAction_gotoBrowser.
     */
    private boolean fromAdAct;

    /**
     * When true, setToolBarLayStyle takes the non-full-screen branch even if fullScreen is
     * requested. It starts false.
     */
    private boolean isUserCenter = false;
    private boolean isinit = false;

    /**
     * A public no-argument constructor lets the framework re-create the fragment. Its state then
     * comes back from the arguments Bundle, not from constructor parameters.
     */
    public PageWebFragment() {

    }

    /**
     * @param pageUrl       跳转url
     * @param bPageAct      是否为 pageActivity
     * @param requestData   跳转传递data
     */
    public static PageWebFragment newInstance(String pageUrl, boolean bPageAct, String requestData, boolean fromAdvert) {
        // The parameters go into the arguments Bundle rather than fields, so they survive the
        // fragment being destroyed and re-created. onCreate reads them back.
        PageWebFragment fragment = new PageWebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PAGE_URL, pageUrl);
        args.putBoolean(ARG_IN_PAGE_ACTIVITY, bPageAct);
        args.putString(ARG_REQUEST_DATA, requestData);
        args.putBoolean(ARG_FROM_ADVERT, fromAdvert);
        fragment.setArguments(args);

        KtKt.log("====="+ WxConstants.APP_ID);
        return fragment;
    }

    /**
     * No-op. The presenter is built directly in onStart and held in xzPresenter, so this contract
     * method is not used to inject one.
     */
    @Override
    public void setPresenter(Object presenter) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for the four @Subscribe handlers at the end of the class. It is
        // undone in onDestroy.
        EventBus.getDefault().register(this);

        // When the fragment was made with the bare constructor there are no arguments, and the
        // fields keep their defaults: null strings and false flags.
        if (getArguments() != null) {
            pageUrl = getArguments().getString(ARG_PAGE_URL);
            bPageAct = getArguments().getBoolean(ARG_IN_PAGE_ACTIVITY);
            requestData = getArguments().getString(ARG_REQUEST_DATA);
            fromAdAct = getArguments().getBoolean(ARG_FROM_ADVERT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_page_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before onStart, because setSwipeRefreshStyle and initWebView use the
        // views it looks up.
        initView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check makes setup run once per fragment instance, even though onStart repeats.
        // A fragment that is not user-visible when it starts is not set up here. The swipe
        // listener and WebView settings are in place before the presenter exists.
        if (getUserVisibleHint() && xzPresenter == null) {
            setSwipeRefreshStyle();
            initWebView();
            // The host activity is cast to AppCompatActivity, so this fragment can only live in
            // one.
            xzPresenter = new PageWebPresenter(this, pageUrl, requestData, (AppCompatActivity) getActivity(), provider);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
        // Subscribes on every resume, not only the first. It depends on onStart having created the
        // presenter.
        xzPresenter.subscribe();
        KtKt.log("onResume" + pageUrl);
    }

    /**
     * Holds the last flag passed to onHiddenChanged, so true means the fragment is hidden.
     */
    private boolean isShow = false;
    /**
     * Set by refreshPage and cleared in onPageFinished. For example, two refreshPage calls while
     * the loading tip is showing trigger one reload; the second finds this true and skips the
     * reload until the page finishes.
     */
    private Boolean isReload = false;
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isShow = hidden;
        if (!isShow) {
            xzPresenter.pageShow();
        } else {
            xzPresenter.pageHide();
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void webViewOnResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        // The WebView is paused and the presenter told the page is hidden before super.onPause
        // runs.
        if (mWebView != null) {
            mWebView.onPause();
        }
        xzPresenter.pageHide();
        KtKt.log("onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The isRegistered check keeps unregister from being reached when this object is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // The parent is captured now as a final local. A single value is emitted, delayed 100 ms
        // and observed on the main thread, where the WebView is removed from that parent and then
        // destroyed. super.onDestroy runs at once and does not wait for this.
        if (mWebView != null) {
            final ViewGroup viewGroup = (ViewGroup) mWebView.getParent();
            if (viewGroup != null) {
                // remove and destroy the WebView after a short delay on the main thread
                Observable.create(new ObservableOnSubscribe<Long>() {
                    @Override
                    public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                        emitter.onNext(0L);
                        emitter.onComplete();
                    }
                }).delay(100, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                viewGroup.removeView(mWebView);
                                mWebView.destroy();
                            }
                        });
            }
        }

        super.onDestroy();
    }

    /**
     * Finds every view used later. The badge aliases msgNum and shopCarNum are not assigned here.
     */
    public void initView(View view) {
        trans = view.findViewById(R.id.trans_webFrag);
        fatherLay = view.findViewById(R.id.fatherLay_webFrag);
        tipLay = view.findViewById(R.id.tipsLay_videoFrag);
        swipeLay = view.findViewById(R.id.swipeRefresh_videoFrag);
        mWebView = view.findViewById(R.id.webView_videoFrag);

        toolBarLay = view.findViewById(R.id.toolBar_webFrag);
        titleToolBar = view.findViewById(R.id.title_topBarFrag);
        backToolBar = view.findViewById(R.id.leftBack_topBarFrag);
        rightTextToolBar = view.findViewById(R.id.textRight_topBarFrag);
        leftTextToolBar = view.findViewById(R.id.textLeft_topBarFrag);
        rightImgToolBar = view.findViewById(R.id.imgRight_topBarFrag);
        leftImageToolBar = view.findViewById(R.id.left_topBarFrag);
        rightToolBar = view.findViewById(R.id.rightItem_topBarFrag);
        leftToolBar = view.findViewById(R.id.leftItem_topBarFrag);
        toolbarNumRight = view.findViewById(R.id.msgNum_topBarFrag);
        toolbarNumLeft = view.findViewById(R.id.msgNumLeft_topBarFrag);

        middleToolbar = view.findViewById(R.id.middleItem_toolbarFrag);
        middleSearch = view.findViewById(R.id.search_topBar);
        middleSearchTitle = view.findViewById(R.id.title_searchTopBar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the presenter, which decides which request codes it
        // handles.
        xzPresenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks for a reload only while the loading tip is visible and no reload is pending. isReload
     * is set either way and cleared again when a page finishes loading.
     */
    public void refreshPage() {
        if (tipLay != null && tipLay.getVisibility() == View.VISIBLE) {
            if (!isReload) {
                xzPresenter.action_reload();
            }
        }
        isReload = true;
    }

    /**
     * Packs the target URL and data under Constant.PAGE_URL and Constant.REQUEST_DATA, and leaves
     * it to the host activity to open the next page.
     */
    public void onButtonPressed(String Url, String requestData) {
        if (mListener != null) {
            Bundle args = new Bundle();
            args.putString(Constant.PAGE_URL, Url);
            args.putString(Constant.REQUEST_DATA, requestData);
            mListener.onFragmentPageWeb(args);
        }
    }

    public void onButtonIntentMap(Bundle bundle) {
        if (mListener != null) {
            mListener.onFragmentIntentMap(bundle);
        }
    }

    public void onButtonBackMainPage(int tabIndex) {
        if (mListener != null) {
            mListener.onBackMainPage(tabIndex);
        }
    }
    
    /**
     * Every caller in this class passes false for bNotify.
     */
    public void onButtonBack(boolean bNotify) {
        if (mListener != null) {
            mListener.onBackButtonEvent(bNotify);
        }
    }
    
    /**
     * Passes the step count straight to the host, which decides how far back to go.
     */
    public void onButtonDeltaBack(int nDelta) {
        if (mListener != null) {
            mListener.onBackDeltaEvent(nDelta);
        }
    }

    public void onRemoveFragment(int value) {
        if (mListener != null) {
            mListener.onRemoveSpecifiedFragment(value);
        }
    }

    public void onBackAndRefreshPage() {
        if (mListener != null) {
            mListener.onBackAndRefreshToAct();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time with a RuntimeException if the host activity does not
        // implement the listener.
        if (context instanceof OnFragmentPageWebListener) {
            mListener = (OnFragmentPageWebListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public String backFragmentTag() {
        // Returns "" for an untagged fragment, so the equals check in onEventSignInOrOutRefresh
        // never runs on null.
        return getTag() != null ? getTag() : "";
    }

    @Override
    public void setStateSwipeRefresh(Boolean type) {
        // Applies the state now and records it in isSwipeEnable, so later scroll and touch events
        // respect it instead of turning refresh back on.
        swipeLay.setEnabled(type);
        isSwipeEnable = type;
    }

    @Override
    public void setFragmentTitle(String title) {
        titleToolBar.setText(title);
    }

    @Override
    public void setToolBar() {
        // Hides the top bar and its middle section for two fixed routes only. Other routes leave
        // visibility as it is.
        if (pageUrl.equals("/pages/union/index/index") || pageUrl.equals("/pages/manage/discover/discover")) {
            toolBarLay.setVisibility(View.GONE);
            middleToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Example: 5 shows "5", 120 shows "..", and 0 or a negative count hides the badge. The
     * visibility checks avoid setting a state the view already has.
     */
    @Override
    public void setMessageNumber(int num) {
        if (num > 0) {
            if (msgNum.getVisibility() != View.VISIBLE) {
                msgNum.setVisibility(View.VISIBLE);
            }
            if (num > 99) {
                msgNum.setText("..");
            } else {
                msgNum.setText("" + num);
            }
        } else {
            if (msgNum.getVisibility() == View.VISIBLE) {
                msgNum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rules as setMessageNumber, applied to the shop-cart badge chosen by
     * onToolBarShopCartListener.
     */
    @Override
    public void setShopCartNumber(int num) {
        if (num > 0) {
            if (shopCarNum.getVisibility() != View.VISIBLE) {
                shopCarNum.setVisibility(View.VISIBLE);
            }
            if (num > 99) {
                shopCarNum.setText("..");
            } else {
                shopCarNum.setText("" + num);
            }
        } else {
            if (shopCarNum.getVisibility() == View.VISIBLE) {
                shopCarNum.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setToolBarMsgNum() {

    }

    @Override
    public void setProjectGuide() {
        showProjectGuideView();
    }

    /**
     * Reads the "showProjectGuide" flag, which defaults to false, from shared preferences. If the
     * flag is unset, it asks the server through KtKt.ckProject. Only a successful response with
     * isagent equal to 1 opens ProjectGuideActivity and stores true, so the guide appears at most
     * once. A failed call or any other answer leaves the flag unset, and the check repeats next
     * time.
     */
    private void showProjectGuideView() {
        SPUtils spUtils = SPUtils.getInstance();
        // This local isShow shadows the field of the same name; it only holds the preference
        // value.
        boolean isShow = spUtils.getBoolean("showProjectGuide", false);
        //如果用户是代理，且没有显示过项目引导页，显示项目引导页
        if (!isShow) {
            KtKt.ckProject().enqueue(new Callback<ProjectGuide>() {
                @Override
                public void onResponse(Call<ProjectGuide> call, Response<ProjectGuide> response) {
                    // Reads the body only after isSuccessful, and opens the guide only for isagent
                    // equal to 1.
                    if (response.isSuccessful() && response.body().getData().getIsagent() ==1) {

                        startActivity(new Intent(getActivity(), ProjectGuideActivity.class));
                        // Passing 0 for both animations opens the guide with no transition.
                        getActivity().overridePendingTransition(0,0);
                        spUtils.put("showProjectGuide", true);

                    }
                }

                @Override
                public void onFailure(Call<ProjectGuide> call, Throwable t) {

                }
            });
        }
    }


    @Override
    public void setLeftText(String title) {
        leftTextToolBar.setText(title);
    }

    @Override
    public void setSwipeRefreshStyle() {
        // The spinner color depends on whether the global top-bar color is exactly the string
        // "#FFFFFF". The comparison is case-sensitive, so "#ffffff" takes the other branch.
        if (Constant.topBarColor.equals("#FFFFFF")) {
            swipeLay.setColorSchemeColors(Color.parseColor("#dd0000"));
        } else {
            swipeLay.setColorSchemeColors(Color.parseColor("#fdd000"));
        }
        swipeLay.setProgressBackgroundColorSchemeColor(Color.parseColor("#FFFFFF"));
        swipeLay.setEnabled(true);
        // A pull gesture asks the presenter to reload. dismissLoadingDialog later stops the
        // spinner.
        swipeLay.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                xzPresenter.action_reload();
            }
        });
    }

    @Override
    public void initWebView() {
        WebSettings mWebSettings = mWebView.getSettings();

        // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, and only goes to the
        // network when nothing is cached.
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //开启javascript
        mWebSettings.setJavaScriptEnabled(true);
        // File and content URLs may load, but pages opened from file URLs may not read other files
        // or reach other origins.
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // A wide viewport with overview mode lays the page out at its declared width and scales it
        // to fit the screen. Zoom is off.
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // DOM storage backs the localStorage read in onPageStarted.
        mWebSettings.setDomStorageEnabled(true);  //DOM Storage
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setGeolocationEnabled(true);

        mWebSettings.setAppCacheEnabled(true);

        // At the top of the page (t is 0), refresh comes back only if the presenter allows it.
        // Below the top, it is switched off only while bFinishClosing is true.
        mWebView.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                mWebScrollY = t;
                if (t == 0) {
                    if (isSwipeEnable) {
                        swipeLay.setEnabled(true);
                    }
                } else if (bFinishClosing) {
                    swipeLay.setEnabled(false);
                }
            }
        });
        // A drag that moves further sideways than vertically disables pull-to-refresh, so
        // horizontal gestures inside the page are not taken as a pull. Example: down at (100,100)
        // and move to (160,120) gives dx 60 > dy 20, so refresh is disabled. Returning false lets
        // the WebView still receive every event.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosX = event.getX();
                        mPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(event.getX()-mPosX) > Math.abs(event.getY()-mPosY)) {
                            swipeLay.setEnabled(false);
                        } else {
                            if (mWebScrollY == 0 && isSwipeEnable) {
                                swipeLay.setEnabled(true);
                            }
                        }
                        break;
                }
                return false;
            }
        });
        // Downloads are not handled in-app. The URL goes to whatever activity handles ACTION_VIEW
        // for it, in a new task.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // A tel: link opens the system handler. Every other URL is loaded in this same
                // WebView. Returning true in both cases tells the WebView the load has already
                // been handled here.
                if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                KtKt.log("shouldOverrideUrlLoading: " + url);
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                KtKt.log("网页开始加载");
                super.onPageStarted(webView, s, bitmap);

                // Network images are blocked while the page loads and unblocked in onPageFinished,
                // so text and layout come first.
                mWebView.getSettings().setBlockNetworkImage(true);
                // Reads the "session" key from localStorage and only logs it. evaluateJavascript
                // hands back the result as a JSON-encoded string.
                mWebView.evaluateJavascript("window.localStorage.getItem('session');",
                        new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        KtKt.log(value);
                    }
                });

            }

            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);

            }

            // The bridge script is injected again after every finished load, since each navigation
            // starts a fresh page without it.
            @Override
            public void onPageFinished(WebView view, String url) {
                /*base js 文件*/
                xzPresenter.loadBridgeJs(view);

                mWebView.getSettings().setBlockNetworkImage(false);
                // Turns automatic image loading back on if something switched it off, so images
                // blocked during loading can appear.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }

                // Clears the reload guard, so refreshPage may request a reload again.
                isReload = false;
            }
        });
    }

    @Override
    public void setToolBarLayStyle(Boolean fullScreen, String style) {
        KtKt.log(pageUrl+"//////");
        // Every route except the five listed gets top padding equal to the status bar height, so
        // the toolbar sits below it.
        if (!pageUrl.equals("/pages/manage/discover/discover")&& !pageUrl.equals("/pages/manage/marketCenter/marketCenter")
                &&!pageUrl.equals("/pages/belrimex/client_index/client_index")&&!pageUrl.equals("/pages/belrimex/client_my/client_my")
                &&!pageUrl.equals("/pages/belrimexShop/client_index/client_index")){
            toolBarLay.setPadding(0, CommonUtils.getStatusBarHeight(CommonUtils.getContext()), 0, 0);
        }
        // A white style is recognised only in these two spellings; any other white string takes
        // the plain-background branch.
        if (style.equals("#ffffff") || style.equals("#FFFFFF")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (getActivity() != null)
                    getActivity().getWindow().getDecorView().
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                toolBarLay.setBackgroundColor(Color.parseColor(style));

            } else {
                // Below Lollipop, the three toolbar sections turn white while the bar itself keeps
                // the global top-bar color.
                rightToolBar.setBackgroundColor(Color.parseColor(style));
                leftToolBar.setBackgroundColor(Color.parseColor(style));
                middleToolbar.setBackgroundColor(Color.parseColor(style));
                toolBarLay.setBackgroundColor(Color.parseColor(Constant.topBarColor));
            }

        } else {
            toolBarLay.setBackgroundColor(Color.parseColor(style));
        }

        // Full screen, outside the user center: the spinner runs from 8 to 198 px and the
        // presenter builds the middle section. Otherwise the toolbar is hidden, the parent layout
        // takes the global top-bar color, and the spinner runs from 78 to 199 px.
        if (fullScreen&& !isUserCenter) {
            swipeLay.setProgressViewOffset(true, 8, 198);
            xzPresenter.setToolBarMiddle();
        } else {
            fatherLay.setBackgroundColor(Color.parseColor(Constant.topBarColor));
            if (NotchUtils.hasNotchInScreen(getContext()) || NotchUtils.hasNotchInScreenAtOppo(getContext())||NotchUtils.hasNotchInScreenAtVoio(getContext())) {
                fatherLay.setBackgroundColor(Color.parseColor(Constant.topBarColor));
            }
            toolBarLay.setVisibility(View.GONE);
            swipeLay.setProgressViewOffset(true, 78, 199);
        }
    }

    @Override
    public void loadImageOnToolBar(String imgUrl, PageWebFilterType type) {
        // The image path is appended to XzConfig.xzQiNiuUrl, so callers pass a relative key. Types
        // other than the two icon types do nothing.
        if (type == PageWebFilterType.PAGE_WEB_LEFT_ICON) {
            Glide.with(getContext()).asBitmap().load(XzConfig.xzQiNiuUrl + imgUrl).into(leftImageToolBar);
            if (leftImageToolBar.getVisibility() != View.VISIBLE) {
                leftImageToolBar.setVisibility(View.VISIBLE);
            }
        } else if (type == PageWebFilterType.PAGE_WEB_RIGHT_ICON) {
            Glide.with(getContext()).asBitmap().load(XzConfig.xzQiNiuUrl + imgUrl).into(rightImgToolBar);
            if (rightImgToolBar.getVisibility() != View.VISIBLE) {
                rightImgToolBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void displayTextOnToolBar(String text, String textColor, PageWebFilterType type) {
        // textColor goes through Color.parseColor, which accepts #RRGGBB, #AARRGGBB or a known
        // color name and throws IllegalArgumentException otherwise. Types other than the two text
        // types do nothing.
        if (type == PageWebFilterType.PAGE_WEB_LEFT_TEXT) {
            leftTextToolBar.setText(text);
            leftTextToolBar.setTextColor(Color.parseColor(textColor));
            if (leftTextToolBar.getVisibility() != View.VISIBLE) {
                leftTextToolBar.setVisibility(View.VISIBLE);
            }
        } else if (type == PageWebFilterType.PAGE_WEB_RIGHT_TEXT) {
            rightTextToolBar.setText(text);
            rightTextToolBar.setTextColor(Color.parseColor(textColor));
            if (rightTextToolBar.getVisibility() != View.VISIBLE) {
                rightTextToolBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onToolBarClickEvent(PageWebFilterType type, final String backData) {
        // Without data, no listener is attached; a toast is shown at the top instead.
        if (TextUtils.isEmpty(backData)) {
            ToastUtils.showTop(getContext(), "缺少参数");
            return;
        }
        // For the share types, backData is sent to the page unchanged on each click. The plain
        // LEFT and RIGHT types turn it into a navigation target through onViewClickEvent.
        if (type == PageWebFilterType.PAGE_WEB_LEFT_SHARE_JS) {
            leftToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    xzPresenter.appCallJs(backData);
                }
            });
        } else if (type == PageWebFilterType.PAGE_WEB_RIGHT_SHARE_JS) {
            rightToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    xzPresenter.appCallJs(backData);
                }
            });
        } else if (type == PageWebFilterType.PAGE_WEB_RIGHT) { //去下一页
            onViewClickEvent(rightToolBar, backData);
        } else if (type == PageWebFilterType.PAGE_WEB_LEFT) {
            onViewClickEvent(leftToolBar, backData);
        }
    }

    @Override
    public void onToolBarBackButtonListener(PageWebFilterType type, final String backData) {
        // Every type other than PAGE_WEB_LEFT_BACK attaches the back action to the right item.
        if (type == PageWebFilterType.PAGE_WEB_LEFT_BACK) {
            leftToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonBack(false);
                }
            });
        } else {
            rightToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonBack(false);
                }
            });
        }
    }

    @Override
    public void onToolBarMessageListener(PageWebFilterType type, String backData) {
        // Picks which badge view msgNum refers to and makes that side open backData as a page.
        // Other types change nothing, so msgNum keeps its earlier value.
        if (type == PageWebFilterType.PAGE_WEB_LEFT) {
            msgNum = toolbarNumLeft;
            onViewClickEvent(leftToolBar, backData);
        } else if (type == PageWebFilterType.PAGE_WEB_RIGHT) {
            msgNum = toolbarNumRight;
            onViewClickEvent(rightToolBar, backData);
        }
    }

    @Override
    public void onToolBarShopCartListener(PageWebFilterType type, String backData) {
        // Same as onToolBarMessageListener, but for the shop-cart badge alias.
        if (type == PageWebFilterType.PAGE_WEB_LEFT) {
            shopCarNum = toolbarNumLeft;
            onViewClickEvent(leftToolBar, backData);
        } else if (type == PageWebFilterType.PAGE_WEB_RIGHT) {
            shopCarNum = toolbarNumRight;
            onViewClickEvent(rightToolBar, backData);
        }
    }

    @Override
    public void onBackMainPageListener(PageWebFilterType type, final int menuIndex) {
        // Outside PageActivity, the back-home buttons are never wired.
        if (!bPageAct) {
            return;
        }
        if (type == PageWebFilterType.PAGE_WEB_RIGHT_BACK_HOME) {
            rightToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonBackMainPage(menuIndex);
                }
            });
        } else if (type == PageWebFilterType.PAGE_WEB_LEFT_BACK_HOME) {
            leftToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonBackMainPage(menuIndex);
                }
            });
        }
    }

    private void onViewClickEvent(View view, String data) {
        // Relative paths get XzConfig.baseUrl prefixed; anything starting with "http", which
        // includes "https", is used as is. Example: "/pages/a" becomes XzConfig.baseUrl +
        // "/pages/a".
        final String hrefUrl = data.startsWith("http") ? data : XzConfig.baseUrl + data;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonPressed(hrefUrl, "");
            }
        });
    }

    @Override
    public void initToolBarLeft(boolean isOpen) {
        // The back arrow shows only when both requested and inside a PageActivity. Otherwise it is
        // hidden.
        if (isOpen && bPageAct) {
            if (backToolBar.getVisibility() != View.VISIBLE) {
                backToolBar.setVisibility(View.VISIBLE);
            }
            backToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonBack(false);
                }
            });
        } else {
            if (backToolBar.getVisibility() == View.VISIBLE) {
                backToolBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initToolBarMiddleSearch(String title, String hrefUrl) {
        if (middleSearch.getVisibility() != View.VISIBLE) {
            middleSearch.setVisibility(View.VISIBLE);
        }
        if (titleToolBar.getVisibility() == View.VISIBLE) {
            titleToolBar.setVisibility(View.GONE);
        }
        middleSearchTitle.setText(title);

        // The cast requires the search box background to be a GradientDrawable. An alpha of 155
        // out of 255 gives about 61% opacity.
        GradientDrawable background = (GradientDrawable) middleSearch.getBackground();
        background.setAlpha(155); //背景透明度
        background.setCornerRadius(10);
        middleSearchTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_gray_666));

        // Same prefixing rule as onViewClickEvent: a relative hrefUrl is appended to
        // XzConfig.baseUrl.
        final String targetUrl = hrefUrl.startsWith("http") ? hrefUrl : XzConfig.baseUrl + hrefUrl;

        middleSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonPressed(targetUrl, "");
            }
        });
    }

    @Override
    public void initToolBarMiddleTitle(String title, String color) {
        // Title mode and search mode replace each other in the middle of the toolbar.
        if (middleSearch.getVisibility() == View.VISIBLE) {
            middleSearch.setVisibility(View.GONE);
        }
        if (titleToolBar.getVisibility() != View.VISIBLE) {
            titleToolBar.setVisibility(View.VISIBLE);
        }

        KtKt.log("middleTitle: " + title);

        titleToolBar.setText(title);
        titleToolBar.setTextColor(Color.parseColor(color));
    }



    @Override
    public void defaultRightTextColor(String color) {
        // A null or empty color leaves the current text color unchanged.
        if (color!=null && !color.isEmpty()) {
            rightTextToolBar.setTextColor(Color.parseColor(color));
        }
    }

    @Override
    public void defaultBg(String bgColor) {
        if (bgColor!=null && !bgColor.isEmpty()) {
            // A new drawable is built on each call: a fill of bgColor with 3 dp corners, converted
            // to pixels for this screen.
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor(bgColor)); // 填充色
            background.setCornerRadius(DisplayUtil.dp2px(getContext(), 3));
            rightTextToolBar.setBackground(background);
        }
    }

    @Override
    public void defaultRight(String text) {//设置右图标
        // Text containing "http" is treated as an image URL and shown in the image slot. Anything
        // else, null included, becomes the button label. Either button sends the page a message
        // with action "topBarBtnClick" and empty data, and the other slot is hidden only in the
        // text case.
        if (text!=null && !text.isEmpty()&&text.contains("http")) {
            rightImgToolBar.setVisibility(View.VISIBLE);
            rightImgToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String,Object> map = new HashMap<>();
                    map.put("action", "topBarBtnClick");
                    map.put("data", "");
                    String rightData = new Gson().toJson(map);
                    xzPresenter.appCallJs(rightData);
                }
            });

            KtKt.loadImage(rightImgToolBar, text);


        }else {
            rightTextToolBar.setText(text);
            rightTextToolBar.setVisibility(View.VISIBLE);
            rightTextToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String,Object> map = new HashMap<>();
                    map.put("action", "topBarBtnClick");
                    map.put("data", "");
                    String rightData = new Gson().toJson(map);
                    xzPresenter.appCallJs(rightData );
                }
            });
            rightImgToolBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void defaultBackButton(String color) {//设置返回按钮样式
        // Shown and wired only inside a PageActivity, where there is a page to go back to. The
        // color must be parseable by Color.parseColor.
        if (bPageAct) {
            if (backToolBar.getVisibility() != View.VISIBLE) {
                backToolBar.setVisibility(View.VISIBLE);
            }
            backToolBar.setTextColor(Color.parseColor(color));
            backToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonBack(false);
                }
            });
        } else {
            if (backToolBar.getVisibility() == View.VISIBLE) {
                backToolBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public WebViewJavascriptBridge initBridge(PageWebPresenter.UserServerHandler handler) {
        KtKt.log("webView: " + (mWebView == null));
        // Returns null when the WebView has not been found yet, so the caller has to handle a
        // bridge that was never created.
        if (mWebView!=null) {
            return new WebViewJavascriptBridge((AppCompatActivity) getActivity(), mWebView, handler);
        } else {
            return null;
        }
    }

    @Override
    public void webViewLoadHtmlData(HtmlDataBean bean) {
        // The base URL lets relative links and resources in the HTML resolve as if the page had
        // been loaded from there.
        mWebView.loadDataWithBaseURL(bean.getBaseUrl(), bean.getData(), "text/html", "UTF-8", null);
    }

    @Override
    public void xzAction_href(String url, String requestData) {
        KtKt.log("url:"+url+",requestData:"+requestData);
        // Records the target globally before navigating. onEventHandlerReturnedData later checks
        // it for the search route.
        XzConfig.NAVIGATE_TO_URL = url;
        onButtonPressed(url, requestData);
    }

    @Override
    public void xzAction_gotoBrowser(String url) {
        // Records the target like xzAction_href, but opens it in CustomBrowserActivity rather than
        // in a new page fragment.
        XzConfig.NAVIGATE_TO_URL = url;

        Intent intent = new Intent(getActivity(), CustomBrowserActivity.class);
        intent.putExtra(Constant.PAGE_URL, url);
        intent.putExtra(Constant.XZ_FROM_ADVERT, fromAdAct);
        getActivity().startActivity(intent);
    }

    @Override
    public void xzAction_removeUpperPage(int index) {

    }

    @Override
    public void xzAction_IntentMap(Bundle bundle) {
        onButtonIntentMap(bundle);
    }

    @Override
    public void xzAction_closeSpecifiedPage(int index) {
        // Removing a specified page only applies inside PageActivity, whose stack of fragments the
        // index refers to.
        if (bPageAct) {
            onRemoveFragment(index);
        }
    }

    @Override
    public void xzAction_backAndRefresh() {
        onBackAndRefreshPage();
        // setToolBarMsgNum is empty in this class, so only the host call has an effect.
        setToolBarMsgNum();
    }

    @Override
    public void xzAction_back() {
        onButtonBack(false);
    }

    @Override
    public void xzAction_backDelta(int value) {
        onButtonDeltaBack(value);
    }

    @Override
    public void xzAction_backMain(int value) {
        onButtonBackMainPage(value);
    }

    @Override
    public void xzAction_areaSelect() {
        // The address popup is shared with xzAction_areaSecondarySelect. Its mode flag is
        // therefore set again on every call, not just at construction.
        if (mChangeAddressPopupWindow == null) {
            mChangeAddressPopupWindow = new ChangeAddressPopupWindow(getActivity());
        }

        mChangeAddressPopupWindow.setTwoSelectCity(false);
        // The popup opens at the bottom over the WebView, while the trans overlay fades in to dim
        // the page; dismissal fades it out.
        mChangeAddressPopupWindow.showAtLocation(mWebView, Gravity.BOTTOM, 0, 0);
        trans.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_window));
        trans.setVisibility(View.VISIBLE);

        mChangeAddressPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                trans.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_window_go));
                trans.setVisibility(View.GONE);
            }
        });
        mChangeAddressPopupWindow.setAddressChangeListener(new ChangeAddressPopupWindow.OnAddressCListener() {
            @Override
            public void onClick(String province, String city, String district, String code) {
                // The page receives an envelope of the form
                // {"data":{"code":..,"value":..},"success":true,"errorMassage":""}. Example:
                // province P, city C, district D give value "P-C-D". The popup is then animated
                // out.
                JSONObject object = new JSONObject();
                String result = "";
                try {
                    object.put("code", code);
                    object.put("value", province + "-" + city + "-" + district);
                    result = "{\"data\":" + object.toString() + ",\"success\":true, \"errorMassage\":\"\"}";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                XzConfig.myJsCallBack(result);
                mChangeAddressPopupWindow.setAnimationUpOut();
            }
        });
    }

    @Override
    public void xzAction_areaSecondarySelect() {
        if (mChangeAddressPopupWindow == null) {
            mChangeAddressPopupWindow = new ChangeAddressPopupWindow(getContext());
        }

        // Same popup as xzAction_areaSelect, switched to its two-level mode.
        mChangeAddressPopupWindow.setTwoSelectCity(true);
        mChangeAddressPopupWindow.showAtLocation(mWebView, Gravity.BOTTOM, 0, 0);
        trans.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_window));
        trans.setVisibility(View.VISIBLE);

        mChangeAddressPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                trans.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_window_go));
                trans.setVisibility(View.GONE);
            }
        });
        mChangeAddressPopupWindow.setAddressChangeListener(new ChangeAddressPopupWindow.OnAddressCListener() {
            @Override
            public void onClick(String province, String city, String district, String code) {
                // The page receives a bare object rather than the envelope, e.g.
                // {"id":code,"name":"P-C"}, built from province and city only.
                JSONObject object = new JSONObject();
                try {
                    object.put("id", code);
                    object.put("name", province + "-" + city);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                /*回调*/
                XzConfig.myJsCallBack(object.toString());
                mChangeAddressPopupWindow.setAnimationUpOut();
            }
        });
    }

    @Override
    public void xzAction_fancySelect(String data) {
        if (mChangeDataPopupWindow == null) {
            mChangeDataPopupWindow = new ChangeDataPopupWindow(getContext());
        }
        // If the popup rejects the data, the method returns before anything is shown or any
        // listener is set.
        if(!mChangeDataPopupWindow.setChangeData(data)) {
            return;
        }

        mChangeDataPopupWindow.showAtLocation(mWebView, Gravity.BOTTOM, 0, 0);
        trans.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_window));
        trans.setVisibility(View.VISIBLE);

        mChangeDataPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                trans.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_window_go));
                trans.setVisibility(View.GONE);
            }
        });
        mChangeDataPopupWindow.setDataChangeListener(new ChangeDataPopupWindow.OnDataChangeListener() {
            @Override
            public void onDataChange(String provinceStr, String cityStr) {
                // Only cityStr is returned, wrapped in the same envelope as the address picker:
                // {"data":{"value":cityStr},"success":true,...}.
                JSONObject object = new JSONObject();
                String result = "";
                try {
                    object.put("value", cityStr);
                    result = "{\"data\":" + object.toString() + ",\"success\":true, \"errorMassage\":\"\"}";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                KtKt.log("AppCallJs: "+ result.toString());
                XzConfig.myJsCallBack(result.toString());

                mChangeDataPopupWindow.setAnimationUpOut();
            }
        });
    }

    @Override
    /*选择日期*/
    public void xzAction_dateSelect(Long currentTime) {
        // The popup is created once and switched to date mode at creation. The start time is set
        // again on every call.
        if (datePopupWindow == null) {
            datePopupWindow = new MyDatePopupWindow(getContext());
            datePopupWindow.setDateType();
        }

        datePopupWindow.setCurrentTime(currentTime);

        datePopupWindow.showAtLocation(mWebView, Gravity.BOTTOM, 0, 0);
        trans.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_window));
        trans.setVisibility(View.VISIBLE);

        datePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                trans.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_window_go));
                trans.setVisibility(View.GONE);
            }
        });
        datePopupWindow.setMyDateChangeListener(new MyDatePopupWindow.OnMyDateChangeListener() {
            @Override
            public void onMyDateChange(String date) {

                // An empty selection sends nothing back to the page.
                if(TextUtils.isEmpty(date)){
                    return;
                }
                JSONObject object = new JSONObject();
                String result = "";
                try {
                    object.put("value", date);
                    result = "{\"data\":" + object.toString() + ",\"success\":true, \"errorMassage\":\"\"}";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                KtKt.log("AppCallJs: "+ result.toString());
                XzConfig.myJsCallBack(result);
            }
        });
    }

    @Override
    public void xzAction_dateSelect(JSONObject data) {
        try {
            // The request must contain a "data" object; a missing one throws JSONException, which
            // the outer catch logs. "future" equal to 1 sets isFuture, but it only takes effect on
            // the first call, because the picker built then is kept.
            JSONObject currentObject = data.getJSONObject("data");
            boolean isFuture = false;
            if(currentObject.has("future")){
                if(currentObject.getInt("future")==1){
                    isFuture = true;
                }
            }
            if (datePickerPopupWindow == null) {
                datePickerPopupWindow = new DatePickerPopupWindow(getActivity(),isFuture);
               datePickerPopupWindow.setAnimationUpIn();
            }

            datePickerPopupWindow.showAtLocation(mWebView, Gravity.BOTTOM, 0, 0);
            trans.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_window));
            trans.setVisibility(View.VISIBLE);

            datePickerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    trans.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_window_go));
                    trans.setVisibility(View.GONE);
                }
            });

            // A non-empty "value" is split on "-" and expected to give year, month and day in that
            // order. A missing or empty value passes null to the picker.
            if(currentObject.has("value")&& !TextUtils.isEmpty(currentObject.getString("value"))){
                String currentTime = currentObject.getString("value");
                String[] currentData = currentTime.split("-");
                KtKt.log("AppCallJs: "+ currentData[0]+" "+currentData[1]+" "+currentData[2]);
                datePickerPopupWindow.setCurrentDate(currentData);
            }else {
                datePickerPopupWindow.setCurrentDate(null);
            }
            datePickerPopupWindow.setChangeDateListener(new DatePickerPopupWindow.OnBirthListener() {
                @Override
                public void onClick(String year, String month, String day) {
                    // Each picked part loses its last character before being joined with dashes.
                    // Example: parts "07x", "3x", "9x" give "07-3-9".
                    StringBuilder sb = new StringBuilder();
                    sb.append(year.substring(0, year.length() -1));
                    sb.append("-");
                    sb.append(month.substring(0, month.length() -1));
                    sb.append("-");
                    sb.append(day.substring(0, day.length() -1));
                    if(TextUtils.isEmpty(sb.toString())){
                        return;
                    }
                    JSONObject object = new JSONObject();
                    String result = "";
                    try {
                        object.put("value", sb.toString());
                        result = "{\"data\":" + object.toString() + ",\"success\":true, \"errorMassage\":\"\"}";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    KtKt.log( "AppCallJs: "+ result.toString() +" ; " +"sb: "+sb.toString());
                    XzConfig.myJsCallBack(result.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void xzAction_timeSelect(Long currentTime) {
        // Same scheme as the date picker, but with a separate popup kept in time mode.
        if (timePopupWindow == null) {
            timePopupWindow = new MyDatePopupWindow(getContext());
            timePopupWindow.setTimeType();
        }

        timePopupWindow.setCurrentTime(currentTime);

        timePopupWindow.showAtLocation(mWebView, Gravity.BOTTOM, 0, 0);
        trans.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_window));
        trans.setVisibility(View.VISIBLE);

        timePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                trans.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_window_go));
                trans.setVisibility(View.GONE);
            }
        });
        timePopupWindow.setMyDateChangeListener(new MyDatePopupWindow.OnMyDateChangeListener() {
            @Override
            public void onMyDateChange(String date) {
                // An empty selection sends nothing back, as in the date picker.
                if(TextUtils.isEmpty(date)){
                    return;
                }
                JSONObject object = new JSONObject();
                String result = "";
                try {
                    object.put("value", date);
                    result = "{\"data\":" + object.toString() + ",\"success\":true, \"errorMassage\":\"\"}";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                KtKt.log("AppCallJs: "+ result.toString());
                XzConfig.myJsCallBack(result.toString());
            }
        });
    }

    @Override
    public void showLoadingDialog() {
        // The loading tip only appears while the swipe spinner is not already running, so the two
        // indicators never show together.
        if (tipLay != null && tipLay.getVisibility() != View.VISIBLE) {
            if (swipeLay == null || !swipeLay.isRefreshing()) {
                tipLay.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_scale_loading));
                tipLay.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void dismissLoadingDialog() {
        // Clears both indicators, whichever of them was started.
        if (swipeLay != null && swipeLay.isRefreshing()) {
            swipeLay.setRefreshing(false);
        }
        if (tipLay != null && tipLay.getVisibility() == View.VISIBLE) {
            tipLay.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_scale_loading_go));
            tipLay.setVisibility(View.GONE);
        }
    }

    @Override
    public void xzAction_permissions(String[] permissions, final PermissionGrantListener listener) {
        // Permission requests go through the host activity, which reports back to the given
        // listener.
        if (mListener != null) {
            mListener.onRequestNeedPermission(permissions, listener);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPageRefresh(PageRefresh refresh) {
        // In a PageActivity, only the fragment whose tag matches the event's tag re-shows its
        // page. Elsewhere the comparison runs the other way, from the event's tag to this
        // fragment's tag, with the same effect on a match.
        if(getActivity() instanceof PageActivity) {
            if (getTag().equals(refresh.getTag())) { //只是在 PageWebFragment 中刷新
                KtKt.log(pageUrl + " page 收到数据："  + refresh.getTag());
                xzPresenter.pageShow();
            }
        } else {
            KtKt.log(getTag()+" main page: "+pageUrl);
            if (refresh.getTag().equals(getTag())) {
                xzPresenter.pageShow();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCurrentPage(CurrentPageBean bean) {
        // The fragment whose tag matches re-parses its page URL and refreshes its toolbar message
        // count.
        if (getTag().equals(bean.tag)) {
            xzPresenter.onParsingPageUrl();
            xzPresenter.toRefreshToolbarMsgNum();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSignInOrOutRefresh(PageWebPresenter.SignPageRefresh refresh) {

        KtKt.log("pageUrl: "+pageUrl+" ; SignPageRefresh tag: "+ getTag()+ " ; "+ refresh.getFragTag());

        // Every fragment except the one that posted the event re-parses its page. backFragmentTag
        // turns a missing tag into "".
        if (!backFragmentTag().equals(refresh.getFragTag())) {
            xzPresenter.onParsingPageUrl();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHandlerReturnedData(ReturnedData data) throws JSONException {
        // Delivers a pending dialog-bridge result to the page that opened it. The stored JSON in
        // Constant.dialogBridgeStr gets success true and an empty errorMessage, is sent through
        // appCallJs, and the flags are flipped so it is sent only once and a refresh is flagged.
        if (getActivity() instanceof PageActivity) {
            KtKt.log("onEventHandlerReturnedData："  + data.toString());

            if (getTag().equals(data.getFragmentTag())) { //返回上一级
                // Both conditions must hold: a bridge is pending, and it was started from this
                // page's URL.
                if (Constant.IS_DIALOG_BRIDGE && xzPresenter.BRIDGE_FROM.equals(pageUrl)) {

                    try {
                        // Example: a stored {"data":{...}} goes out as
                        // {"data":{...},"success":true,"errorMessage":""}.
                        JSONObject object = new JSONObject(Constant.dialogBridgeStr);

                        object.put("success", true);
                        object.put("errorMessage", "");

                        String result = object.toString();
                        xzPresenter.appCallJs(result);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Constant.IS_DIALOG_BRIDGE = false;
                    Constant.IS_DIALOG_BRIDGE_REFRESH = true;
                }
            } else {
                KtKt.log("不是上一页");
            }
        } else {
            try {
                // Outside PageActivity, the last navigated URL pointing at the search route also
                // qualifies, even when the tags differ.
                if (getTag().equals(data.getFragmentTag())|| XzConfig.NAVIGATE_TO_URL.contains("union/search/search")) {
                    KtKt.log(pageUrl+": "+(getActivity() instanceof MainActivity));
                    if (Constant.IS_DIALOG_BRIDGE && xzPresenter.BRIDGE_FROM.equals(pageUrl)) {
                        try {
                            JSONObject object = new JSONObject(Constant.dialogBridgeStr);
                            object.put("success", true);
                            object.put("errorMessage", "");

                            String result = object.toString();

                            xzPresenter.appCallJs(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Constant.IS_DIALOG_BRIDGE = false;
                        Constant.IS_DIALOG_BRIDGE_REFRESH = true;
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                // Any exception while checking the conditions still sends the stored result,
                // without the flag checks and without resetting the flags. If the stored string
                // itself is not valid JSON, the JSONException leaves this method.
                JSONObject object = new JSONObject(Constant.dialogBridgeStr);
                object.put("success", true);
                object.put("errorMessage", "");
                String json = object.toString();
                xzPresenter.appCallJs(json);

            }
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentPageWebListener {
        /**
         * Receives the Bundle from onButtonPressed, holding the target URL under Constant.PAGE_URL
         * and the request data under Constant.REQUEST_DATA.
         */
        void onFragmentPageWeb(Bundle bundle);
        void onFragmentIntentMap(Bundle bundle);
        void onBackMainPage(int menuIndex);
        /**
         * Every call from this fragment passes false.
         */
        void onBackButtonEvent(boolean bNotify);
        void onBackDeltaEvent(int nDelta);
        void onRemoveSpecifiedFragment(int value);
        void onBackAndRefreshToAct();
        /**
         * The listener is passed through unchanged, so the host reports the grant result straight
         * to the presenter's code.
         */
        void onRequestNeedPermission(String[] permissions, PermissionGrantListener listener);
        void onResponseReturnData(ReturnedData data);
    }
}
