/*
 * Shows a web page inside the app with a title bar, a load progress bar and a bottom menu of page
 * actions, acting as the view for a presenter and model. onCreate builds the presenter, whose
 * constructor calls initView to wire the widgets; subscribe then calls loadWebView with the URL
 * taken from the launching intent. Links stay in the embedded view, while mqqwpa: links and
 * downloads are handed to other apps. The back and close paths ask the presenter whether the
 * screen came from the advert page, which decides between opening MainActivity and simply
 * finishing.
 */
package com.belrimex.www.actbrowser;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.belrimex.www.BaseActivity;
import com.belrimex.www.R;
import com.belrimex.www.actmain.MainActivity;
import com.belrimex.www.data.Constant;
import com.belrimex.www.utils.CommonUtils;
import com.belrimex.www.view.FontTextView;
import com.belrimex.www.view.MyWebView;
import com.belrimex.www.zww.KtKt;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class CustomBrowserActivity extends BaseActivity implements CustomBrowserContract.View,View.OnClickListener{

    /**
     * Prefix for the log line written for each URL that shouldOverrideUrlLoading sees.
     */
    private final String TAG = "CustomBrowserActivityLog";

    private LinearLayout baseLay;
    private TextView mTitle;
    private ProgressBar mProgressBar;
    private MyWebView myWebView;
    private FontTextView closePage;
    private CustomBrowserPresenter mPresenter;

    /**
     * The menu view and its dialog are built lazily by showMoreDialog and then reused for every
     * later opening.
     */
    private View mView;
    private Dialog xzDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the presenter is built, because its constructor runs
        // initView, which looks up views in this layout.
        setContentView(R.layout.activity_custom_browser);
        // On API 21 and up, content is drawn under the status bar with dark status-bar icons;
        // initView adds top padding to make room for the bar.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
        }
        // The constructor has already called initView, so subscribe loads the URL into a web view
        // that is fully set up.
        mPresenter = new CustomBrowserPresenter(this,getIntent());
        mPresenter.subscribe();
    }

    @Override
    public void initView() {

        baseLay = findViewById(R.id.baseLay_browserAct);
        //处理透明虚拟栏上移的问题
        baseLay.setPadding(0, CommonUtils.getStatusBarHeight(CommonUtils.getContext()), 0, 0);
        // Constant.topBarColor is parsed as a colour string; Color.parseColor throws
        // IllegalArgumentException if it is malformed.
        baseLay.setBackgroundColor(Color.parseColor(Constant.topBarColor));
        findViewById(R.id.back_browserAct).setOnClickListener(this);
        findViewById(R.id.more_browserAct).setOnClickListener(this);
        // The close button is kept so it can be made visible once the user steps back through page
        // history.
        closePage = findViewById(R.id.close_browserAct);
        closePage.setOnClickListener(this);

        mTitle = findViewById(R.id.title_browserAct);
        mProgressBar = findViewById(R.id.progressBar_browserAct);
        myWebView = findViewById(R.id.webView_browserAct);
        initWebSetting();

        myWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows a hidden bar again, so a later
                // page load that reports 10 brings the bar back and sets it to 10.
                if(newProgress == 100){
                    mProgressBar.setVisibility(View.GONE);
                }else {
                    if(View.GONE == mProgressBar.getVisibility()){
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // The page's own title replaces the text in the top bar.
                mTitle.setText(title);
            }
        });
        myWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                KtKt.log(TAG+": "+url);
                // Only URLs starting with "http" (which also covers https) or "mqqwpa:" are
                // intercepted. Returning false for any other scheme lets the web view load it
                // itself.
                if(!url.startsWith("http") && !url.startsWith("mqqwpa:")) return false;
                // mqqwpa: links open in whichever app handles that scheme through ACTION_VIEW.
                // NEW_TASK starts that app in its own task.
                if(url.startsWith("mqqwpa:")){
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else {
                    // http(s) links load in this same view, and returning true tells the web view
                    // the URL has been handled.
                    webView.loadUrl(url);
                }
                return true;
            }
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                // Network images are blocked while a page loads so that text and layout appear
                // first; onPageFinished lifts the block again.
                myWebView.getSettings().setBlockNetworkImage(true);
                super.onPageStarted(webView, url, bitmap);
            }
            @Override
            public void onPageFinished(WebView webView, String url) {
                myWebView.getSettings().setBlockNetworkImage(false);
                myWebView.getSettings().setLoadsImagesAutomatically(true);
                super.onPageFinished(webView, url);
            }
        });
        // Downloads are never fetched in the app; the URL is passed to an external viewer through
        // ACTION_VIEW.
        myWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Called from initView before the chrome client, view client and download listener are
     * attached.
     */
    protected void initWebSetting() {

        WebSettings webSettings = myWebView.getSettings();
        // A cached copy is used whenever one exists, even if it has expired; the network is used
        // only on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //WebView基本上只需要通过下面的设置即可支持JS脚本操作。
        webSettings.setJavaScriptEnabled(true);
        //设置可以访问文件
        webSettings.setAllowFileAccess(true);
        // With wide viewport and overview mode, a page is laid out at its declared width and
        // scaled to fit the screen; user zoom is turned off.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //开启DOM缓存
        webSettings.setDomStorageEnabled(true);
        //开启数据库缓存
        webSettings.setDatabaseEnabled(true);
        //开启地理位置权限
        webSettings.setGeolocationEnabled(true);
        //开启应用缓存的功能
        webSettings.setAppCacheEnabled(true);
    }

    @Override
    protected void onResume() {
        // Forwards the activity lifecycle so the web view's own work resumes and pauses with the
        // screen.
        if(myWebView != null){
            myWebView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if(myWebView != null){
            myWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // In-page history is used first. The close button is shown so the user can leave without
        // stepping back through every page.
        if(myWebView.canGoBack()){
            if(closePage.getVisibility() != View.VISIBLE){
                closePage.setVisibility(View.VISIBLE);
            }
            myWebView.goBack();
        }else if(mPresenter.onFromAdvertPage()){
            Intent mainIntent = new Intent(CustomBrowserActivity.this,MainActivity.class);
            startActivity(mainIntent);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }else {
            super.onBackPressed();
            overridePendingTransition(R.anim.push_keepstate,R.anim.push_right_out);
        }
    }

    @Override
    protected void onDestroy() {
        if(myWebView != null){
            // Detaching and destroying happen later: one value is emitted on an io thread, delayed
            // 100 ms, then delivered on the main thread, where the view is removed from its parent
            // and then destroyed, after onDestroy has returned.
            ViewGroup parent = (ViewGroup) myWebView.getParent();
            if(parent != null){
                Observable.create(new ObservableOnSubscribe<Long>() {
                    @Override
                    public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                        emitter.onNext(0L);
                        emitter.onComplete();
                    }
                })
                        .delay(100, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                parent.removeView(myWebView);
                                myWebView.destroy();
                            }
                        });
            }

        }
        mPresenter.unSubscribe();
        super.onDestroy();
    }

    @Override
    public void setPresenter(Object presenter) {

    }

    @Override
    public void loadWebView(String url) {
        // Called by the presenter's subscribe with the model URL, which is an empty string when
        // the intent had no URL extra.
        myWebView.loadUrl(url);
    }

    @Override
    public void gotoSystemBrowser(String pathUrl) {
        // Receives the launch URL from the model, not the page now shown, so a page reached after
        // navigating is not the one opened.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(pathUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void showMoreDialog() {
        // The menu is built once. Each of its buttons routes to onClick on this activity.
        if(mView == null || xzDialog == null){
            mView = LayoutInflater.from(this).inflate(R.layout.pop_browser_more,null);
            // Setting the minimum width to the screen width makes the menu span the full width of
            // the screen.
            mView.setMinimumWidth(CommonUtils.getScreenWidth(this));
            mView.findViewById(R.id.systemBrowser_popBrowser).setOnClickListener(this);
            mView.findViewById(R.id.copy_popBrowser).setOnClickListener(this);
            mView.findViewById(R.id.share_popBrowser).setOnClickListener(this);
            mView.findViewById(R.id.refresh_popBrowser).setOnClickListener(this);
            mView.findViewById(R.id.cancel_popBrowser).setOnClickListener(this);
            if(xzDialog == null){
                xzDialog = new Dialog(this, R.style.myDialogLikeIosStyle);
                xzDialog.setContentView(mView);
                xzDialog.setCanceledOnTouchOutside(true);
            }
        }
        if (!xzDialog.isShowing()) {
            xzDialog.show();
        }
        // Gravity is set after show on every call, so the dialog sits at the bottom edge.
        Window window = xzDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    @Override

    public void dismissDialog() {
        // Does nothing while the activity is finishing or when no dialog is showing, so repeated
        // calls have no effect.
        if(!isFinishing()){
            if(xzDialog != null && xzDialog.isShowing()){
                xzDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_browserAct:
                // Mirrors onBackPressed: with history it goes back and reveals the close button;
                // without history it uses onButtonFinish rather than the default back handling.
                if(myWebView.canGoBack()){
                    myWebView.goBack();
                    if(closePage.getVisibility() != View.VISIBLE){
                        closePage.setVisibility(View.VISIBLE);
                    }
                }else {
                    onButtonFinish();
                }
                break;
            case R.id.close_browserAct:
                onButtonFinish();
                break;
            case R.id.more_browserAct:
                showMoreDialog();
                break;
            case R.id.systemBrowser_popBrowser:
                mPresenter.intentToSystemBrowser();
                dismissDialog();
                break;
            case R.id.copy_popBrowser:
                // The presenter dismisses the dialog itself before it copies the URL.
                mPresenter.copyPathUrlToClipboard();
                break;
            case R.id.refresh_popBrowser:
                // Reloads the page currently shown, which may differ from the launch URL.
                myWebView.reload();
                dismissDialog();
                break;
            case R.id.cancel_popBrowser:
                dismissDialog();
                break;
            default:
                break;
        }
    }

    /**
     * From the advert page, MainActivity is started before finishing; otherwise the screen only
     * finishes. The finish override applies its exit animation first, and the advert branch then
     * calls overridePendingTransition again with its own pair.
     */
    private void onButtonFinish(){
        if(mPresenter.onFromAdvertPage()){
            Intent mainIntent = new Intent(CustomBrowserActivity.this,MainActivity.class);
            startActivity(mainIntent);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }else {
            finish();
        }

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_keepstate,R.anim.push_right_out);
    }
}
