/*
 * Drives the splash screen's data work: each query method runs blocking Retrofit calls inside an
 * RxJava Observable on an io thread, delivers results on the main thread, and is disposed when the
 * bound activity reaches DESTROY. Before each request the shared access token is requested again
 * when zsTokenIsExpire() returns false, then sent in the AUTHORIZATION header. parsingAppInfoData
 * fills the fields that the back* getters later return and writes global URL and color settings
 * into XzConfig and Constant. queryManifestData installs or updates the static resource bundle
 * under the files directory, then passes its emitter on to queryAppSourceData. queryAppSourceData
 * downloads changed app and skin packages in parallel and emits GOTO_NEXT_ACTIVITY when the last
 * of them has finished.
 */
package com.belrimex.www.actsplash;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.belrimex.www.api.XzRetrofitClient;
import com.belrimex.www.data.Constant;
import com.belrimex.www.data.XzAccessToken;
import com.belrimex.www.data.XzConfig;
import com.belrimex.www.data.modelBean.AppSourceDataModel;
import com.belrimex.www.data.modelBean.ThirdSdkModel;
import com.belrimex.www.utils.AssetsCopyToSDCard;
import com.belrimex.www.utils.CommonUtils;
import com.belrimex.www.utils.FileUtil;
import com.belrimex.www.utils.LogUtils;
import com.belrimex.www.utils.MyZipUtils;
import com.belrimex.www.utils.SharedPreferencesUtil;
import com.belrimex.www.utils.wxpay.WxConstants;
import com.belrimex.www.zww.KtKt;
import com.umeng.socialize.PlatformConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds state between calls: parsingAppInfoData must run before the back* getters return parsed
 * values, and appSkinCount is shared by the download callbacks of one queryAppSourceData run.
 */
public class SplashModel implements SplashContract.Model{
    private SplashPresenter mPresenter;
    private final String TAG="SplashModelLog";
    private LifecycleProvider<ActivityEvent> provider;
    private Context mContext;
    /**
     * Filled by parsingAppInfoData on a worker thread and read later through the back* getters;
     * only adPage gets a non-null starting value, set in the constructor.
     */
    private String qiNiu,version,guidePage,adPage,adLink;
    /**
     * Counts outstanding package downloads plus one guard. It is atomic because callbacks
     * decrement it on the main thread and Retrofit's callback thread while the io thread may still
     * be incrementing it.
     */
    private final AtomicInteger appSkinCount=new AtomicInteger();
    private String ZIP_BASE_PATH;
    public SplashModel(SplashPresenter mPresenter, LifecycleProvider<ActivityEvent> provider) {
        mContext = CommonUtils.getContext();
        // Starts empty, so backAdvertPage returns an empty string rather than null when the parsed
        // data has no adPage.
        adPage="";
        // The manifest root under the app's private files directory is also published to Constant
        // for other classes; queryAppSourceData unpacks app and skin packages beneath it.
        Constant.ZIP_BASE_PATH = ZIP_BASE_PATH = mContext.getFilesDir().getAbsolutePath()+ File.separator+"manifest";

        this.mPresenter = mPresenter;
        this.provider = provider;
    }

    /**
     * 接收出入的JSON数据
     * @param pObserver
     * @param infoStr
     */
    @Override
    public void parsingAppInfoData(Observer<String> pObserver, final String infoStr) {
        // Parses the app info JSON off the main thread. A JSONException from any required key,
        // such as secondDomain, qiniu or statusBar, goes to the observer's onError. When the data
        // is not in the bottom-nav format, the presenter shows its dialog and the stream completes
        // without emitting. The observer can therefore tell the two outcomes apart by whether
        // onNext arrived.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    JSONObject jsonObj = new JSONObject(infoStr);
                    ToolBarAndMenuTabUtils.setMenuObj(jsonObj);
                    boolean isNew=false;
                    // Only the string value "1" counts; a missing nav or bottomNav key leaves
                    // isNew false instead of failing.
                    if(jsonObj.has("nav") && jsonObj.getJSONObject("nav").has("bottomNav") && jsonObj.getJSONObject("nav").getString("bottomNav").equals("1")){
                        //读取第一个菜单的url,缺失时抛出异常
                        jsonObj.getJSONObject("nav").getJSONArray("items").getJSONObject(0).getString("url");
                        isNew=true;
                    }
                    //判断是否为新版本
                    if(!isNew){
                        // Called on the io thread, since this runs inside subscribe, before
                        // observeOn applies.
                        mPresenter.showAlertDialog();
                    }else{
                        XzConfig.baseUrl="http://"+jsonObj.getString("secondDomain")+"."+XzConfig.DOMAIN;
                        XzConfig.domainList.add(jsonObj.getString("secondDomain")+"."+XzConfig.DOMAIN);
                        if(!TextUtils.isEmpty(jsonObj.getString("customDomain"))){
                            String[] customDomains=jsonObj.getString("customDomain").split(",");
                            for(int m=0;m<customDomains.length;m++){
                                XzConfig.baseUrl="http://"+customDomains[0];
                                XzConfig.domainList.add(customDomains[m]);
                            }
                        }
                        if(jsonObj.has("homeUrl") && !TextUtils.isEmpty(jsonObj.getString("homeUrl"))){
                        }
                        qiNiu=jsonObj.getString("qiniu");
                        if(jsonObj.has("guidePage") && !TextUtils.isEmpty(jsonObj.getString("guidePage"))){
                            guidePage=jsonObj.getString("guidePage");
                            //判断是否为第一次安装启动
                            if(!TextUtils.isEmpty(guidePage) && !SharedPreferencesUtil.getBoolean(mContext,Constant.INSTALL_NOT_FIRST,false)){

                                // Only the first comma-separated entry is resolved here, and it is
                                // only logged; a path without "://" gets the qiNiu prefix, while
                                // guidePage itself stays unprefixed.
                                String firstUrl=guidePage.split(",")[0];
                                if(!firstUrl.contains("://")){
                                    firstUrl=qiNiu+firstUrl;
                                }
                                LogUtils.i("SplashModelLog","firstUrl:"+firstUrl);
                            }

                        }
                        if(jsonObj.has("adPage") && !TextUtils.isEmpty(jsonObj.getString("adPage"))){
                            adPage=jsonObj.getString("adPage");
                            // A relative path such as "ad/1.jpg" becomes qiNiu + "ad/1.jpg";
                            // anything starting with http, including https, is kept as given.
                            if(!adPage.startsWith("http")){
                                adPage=qiNiu+adPage;
                            }
                            // adLink is read only when adPage is present, so otherwise it keeps
                            // its earlier value, which is null on a fresh model.
                            if(jsonObj.has("adLink") && !TextUtils.isEmpty(jsonObj.getString("adLink"))){
                                adLink=jsonObj.getString("adLink");
                            }
                        }

                        //顶部导航颜色设置
                        String topColor=jsonObj.getJSONObject("statusBar").getString("backgroundColor");
                        // Colors of four characters or fewer, e.g. "#fff", are ignored and
                        // Constant.topBarColor keeps its value; "#ff0000", with seven characters,
                        // is applied.
                        if(jsonObj.getJSONObject("statusBar").getString("backgroundColor").length()>4){
                            Constant.topBarColor=topColor;
                        }
                        // The single "next" item tells the observer that the domains and page
                        // fields are set; onComplete follows it.
                        emitter.onNext("next");
                    }
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }). subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(provider.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(pObserver);
    }
    /**
     * 返回广告页链接
     * @return
     */
    @Override
    public String backAdvertPage() {
        return adPage;
    }
    @Override
    public String backAdvertLink() {
        // Null until parsingAppInfoData has seen both a non-empty adPage and a non-empty adLink.
        return adLink;
    }

    /**
     * 返回引导页链接
     * @return
     */
    @Override
    public String backGuidePage() {
        // Returns the raw comma-separated list without the qiNiu prefix, or null if it was never
        // parsed.
        return guidePage;
    }
    /**
     * 返回七牛CDN连接
     */
    @Override
    public String backQiNiu(){
        return qiNiu;
    }

    /**
     * 查询app信息
     */
    @Override
    public void queryAppInfo(Observer<String> pObserver) {
        // Fetches app info synchronously. On code 0 the data string is cached to appInfo.txt and
        // emitted; any other code emits the literal "error", so observers must test for that value
        // before parsing the item.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                // Token handling shared by all request methods: a new token is requested only when
                // zsTokenIsExpire() returns false, and the header below reads the token after that
                // call.
                if(XzAccessToken.getInstance().zsTokenIsExpire()){
                    //令牌可用
                } else {
                    //令牌不可用，请求令牌
                    XzAccessToken.getInstance().zsRequestAccessToken();
                }
                Map<String, String> mParams=new HashMap<>();
                Map<String, String> mHeader= new HashMap<>();
                mHeader.put("AUTHORIZATION", XzAccessToken.getInstance().zsReturnAccessToken());
                mHeader.put("from",Constant.deviceFrom);
                mParams.put("type","androidphone");
                // execute() blocks. The subscribeOn placed after observeOn still moves this work
                // to an io thread; only delivery depends on observeOn.
                Response<ResponseBody> res = XzRetrofitClient.zsGetRequestClient().getAppInfo(mHeader, mParams). execute();
                try {
                // Only JSONException is caught here. A null body, or an IOException while reading
                // it, escapes subscribe and reaches onError through Observable.create.
                String mResult= res.body().string();
                LogUtils.e(TAG,"getAppInfo:    "+mResult);

                JSONObject result=new JSONObject(mResult);
                int code=result.getInt("code");
                if(code==0){
                    // The file is written before emitting, so it already holds the latest
                    // successful data when the observer runs.
                    FileUtil.saveStringToData(mContext,result.getString("data"),"appInfo.txt");
                    emitter.onNext(result.getString("data"));
                }else{
                    emitter.onNext("error");
                }
                } catch (JSONException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).compose(provider.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(pObserver);
    }

    /**
     * 查询标题信息
     */
    @Override
    public void queryToolBarInfo(Observer<Boolean> pObserver) {

        // Emits true after a code 0 response has been parsed, stored in ToolBarAndMenuTabUtils and
        // saved to appTitle.txt; an empty body or any other code emits false.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {

                HashMap<String, String> mParams = new HashMap<>();
                if(XzAccessToken.getInstance().zsTokenIsExpire()){
                //令牌可用
                } else {
                //令牌不可用，请求令牌
                XzAccessToken.getInstance().zsRequestAccessToken();
                }
                Map<String, String> mHeader= new HashMap<>();
                mHeader.put("AUTHORIZATION", XzAccessToken.getInstance().zsReturnAccessToken());
                mHeader.put("from",Constant.deviceFrom);
                // Only header names are logged, so the token value does not appear in the log.
                LogUtils.i(TAG," mParams: "+mParams.toString()+" mHeader:"+mHeader.keySet().toString());
                Response<ResponseBody> res = XzRetrofitClient.zsGetRequestClient().getAppTitleData(mHeader, mParams). execute();
                try {
                    String mResult= res.body().string();
                    if(!TextUtils.isEmpty(mResult)){
                        JSONObject result=new JSONObject(mResult);
                        int code=result.getInt("code");
                        if(code==0){
                            // data arrives as a JSON string inside the response, so it is parsed a
                            // second time here.
                            JSONObject jsonObj = new JSONObject(result.getString("data"));
                            ToolBarAndMenuTabUtils.setToolBarObj(jsonObj);
                            FileUtil.saveStringToData(mContext,result.getString("data"),"appTitle.txt");
                            emitter.onNext(true);
                        }else{
                            emitter.onNext(false);
                        }
                    }else{
                        emitter.onNext(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(provider.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(pObserver);
    }

    /**
     * 查询最新的静态资源
     * @param pObserver
     */
    @Override
    public void queryManifestData(Observer<SplashFilterType> pObserver) {
        // Compares the stored resource version with the server's. A different one is downloaded as
        // a zip into the cache directory and unpacked into the files directory, after which the
        // emitter goes to queryAppSourceData. A failed request, a parse or IO error, a failed
        // write or a matching version goes to assetsCopyToSD instead.
        Observable.create(new ObservableOnSubscribe<SplashFilterType>() {
            @Override
            public void subscribe(ObservableEmitter<SplashFilterType> emitter)  throws IOException {

                // When nothing is stored yet, the fixed default is sent, so the first run
                // downloads only if the server reports a different version.
                version = SharedPreferencesUtil.getString(mContext, "version", "1.8.6.2");
                HashMap<String, String> mParams = new HashMap<>();
                mParams.put("version", version);
                if (XzAccessToken.getInstance().zsTokenIsExpire()) {
                    //令牌可用
                } else {
                    //令牌不可用，请求令牌
                    XzAccessToken.getInstance().zsRequestAccessToken();
                }
                Map<String, String> mHeader = new HashMap<>();
                mHeader.put("AUTHORIZATION", XzAccessToken.getInstance().zsReturnAccessToken());

                Response<ResponseBody> res = XzRetrofitClient.zsGetRequestClient().getManifestData(mHeader, mParams). execute();
                LogUtils.i(TAG,"isSuccessful: "+res.isSuccessful());
                boolean isResource=false;
                if(res.isSuccessful()){
                    try {
                        String mResult= res.body().string();
                        if(!TextUtils.isEmpty(mResult)){
                            JSONObject result=new JSONObject(mResult);
                            String code=result.getString("code");
                            // data must be a JSON object; an array or string there is treated like
                            // "no update" and leads to assetsCopyToSD.
                            if(code.equals("0") && result.get("data").getClass().equals(JSONObject.class)){
                                JSONObject data=result.getJSONObject("data");
                                String mNewVersion=data.getString("version");
                                if (!version.equals(mNewVersion)) {
                                    isResource=true;
                                    // Emitted before the download starts, so the observer can
                                    // react while the zip is fetched.
                                    emitter.onNext(SplashFilterType.ON_NEXT_LOADING);
                                    String mUrl=data.getString("url");
                                    Response<ResponseBody> mResponse = XzRetrofitClient.zsGetRequestClient().downloadFileWithDynamicUrlSync(mUrl).execute();
                                    String zipPath=mContext.getCacheDir().getAbsolutePath() + File.separator+getFileName(mUrl);
                                    if(writeResponseBodyToDisk(mResponse.body(),zipPath)){
                                        MyZipUtils.UnZipFolder(zipPath,mContext.getFilesDir().getAbsolutePath());
                                        queryAppSourceData(emitter);
                                        // The completion flag and the new version are stored only
                                        // after queryAppSourceData returns. If it throws, the old
                                        // version stays stored and the next launch tries the
                                        // update again.
                                        SharedPreferencesUtil.putBoolean(mContext, Constant.MANIFEST_COMPLETE,true);
                                        SharedPreferencesUtil.putString(mContext, "version", mNewVersion);
                                    }else{
                                        // isResource stays true on this path, so the check below
                                        // does not call assetsCopyToSD a second time.
                                        assetsCopyToSD(emitter);
                                    }
                                }

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Resetting the flag sends a failed parse or download to assetsCopyToSD,
                        // even when ON_NEXT_LOADING was already emitted.
                        isResource=false;
                    }catch (IOException e) {
                       e.printStackTrace();
                       isResource=false;
                    }
                    if(!isResource){
                        assetsCopyToSD(emitter);
                    }
                }else{
                    // A non-2xx response takes the same route as a failed update.
                    assetsCopyToSD(emitter);
                }



            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(provider.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(pObserver);
    }

    /**
     * 查询app资源
     */
    @Override
    public void queryAppSourceData(final ObservableEmitter<SplashFilterType> pEmitter) throws IOException {
        // Runs on the caller's io thread. It fetches the list of app modules and skins and
        // enqueues an asynchronous download for each one whose stored version differs. It then
        // emits GOTO_NEXT_ACTIVITY on pEmitter once the last download has finished, or right away
        // when none is needed. An IOException from this first execute() is thrown to the caller.
        HashMap<String, String> mParams = new HashMap<>();
        if(XzAccessToken.getInstance().zsTokenIsExpire()){
        //令牌可用
        } else {
        //令牌不可用，请求令牌
        XzAccessToken.getInstance().zsRequestAccessToken();
        }
        Map<String, String> mHeader= new HashMap<>();
        mHeader.put("AUTHORIZATION", XzAccessToken.getInstance().zsReturnAccessToken());
        mHeader.put("from",Constant.deviceFrom);
        Response<AppSourceDataModel> modelResponse = XzRetrofitClient.zsGetRequestClient().getAppSourceData(mHeader, mParams).execute();
        boolean isAppResource=false;
        // held at one until every download is enqueued, so that none can reach zero first
        appSkinCount.set(1);
        if(modelResponse!=null){
            try {

                AppSourceDataModel result=modelResponse.body();
                // A null body raises an exception inside this try, which the catch below swallows;
                // the final check then still runs with whatever isAppResource had reached.
                if(modelResponse != null && result.getCode()==0){
                    if(result.getData()!=null){
                        LogUtils.i("getAppVersionByWebsiteId: ",result.getData().toString());
                        for(int i=0;i<result.getData().getApp().size();i++){
                            final AppSourceDataModel.DataBean.AppBean appEntity=result.getData().getApp().get(i);
                            if (!TextUtils.isEmpty(appEntity.getUrl()) && !TextUtils.isEmpty(appEntity.getVersion())){
                                // Versions are stored per module with a default of "0", so a
                                // module never installed before is downloaded whenever the server
                                // gives any other version.
                                String appVer=SharedPreferencesUtil.getString(mContext, "version_" + appEntity.getModule(), "0");
                                if(!appVer.equals(appEntity.getVersion())){
                                    // Incremented before enqueue, so a callback's decrement can
                                    // never run ahead of its own increment.
                                    appSkinCount.incrementAndGet();
                                    isAppResource=true;
                                    final String  appSources= ZIP_BASE_PATH+ File.separator+"appsources";
                                    // enqueue returns at once, and the callbacks run later on
                                    // Retrofit's callback executor, which on Android is the main
                                    // thread. The disk write and unzip are therefore moved back
                                    // onto an io thread below.
                                    XzRetrofitClient.zsGetRequestClient().downloadFileWithDynamicUrlSync(appEntity.getUrl()).enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                                            KtKt.log(Thread.currentThread().getName()+"url: "+appEntity.getUrl());
                                            Observable.create(new ObservableOnSubscribe<String>() {
                                                @Override
                                                public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                                    KtKt.log(Thread.currentThread().getName());
                                                    String path=mContext.getCacheDir().getAbsolutePath() + File.separator+getFileName(appEntity.getUrl());
                                                    // A false result and an exception from the unzip
                                                    // both end in onError below, which is why onNext and
                                                    // onError decrement alike.
                                                    if(writeResponseBodyToDisk(response.body(),path)){
                                                        MyZipUtils.UnZipFolder(path,appSources);
                                                        // The module's version is saved only after a
                                                        // successful unzip, so a package that failed is
                                                        // fetched again on a later run.
                                                        SharedPreferencesUtil.putString(mContext, "version_" + appEntity.getModule(), appEntity.getVersion());
                                                       emitter.onNext("next");
                                                    }else{
                                                        throw new IOException("not written: " + path);
                                                    }
                                                }
                                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                                                @Override
                                                public void onSubscribe(Disposable d) {

                                                }

                                                @Override
                                                public void onNext(String pS) {
                                                    // Each download ends in exactly one of onNext,
                                                    // onError or onFailure, so each one decrements the
                                                    // counter once; whichever reaches zero emits.
                                                    if(appSkinCount.decrementAndGet()==0){
                                                        pEmitter.onNext(SplashFilterType.GOTO_NEXT_ACTIVITY);
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    if(appSkinCount.decrementAndGet()==0){
                                                        pEmitter.onNext(SplashFilterType.GOTO_NEXT_ACTIVITY);
                                                    }
                                                }

                                                @Override
                                                public void onComplete() {

                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                            // A network failure also counts as finished, so one
                                            // failed package cannot keep the splash from moving
                                            // on.
                                            if(appSkinCount.decrementAndGet()==0){
                                                pEmitter.onNext(SplashFilterType.GOTO_NEXT_ACTIVITY);
                                            }
                                        }

                                    });
                                }
                            }

                        }

                        // Skins follow the same counting scheme as app modules, but they are
                        // unpacked under static/skins and versioned by skin id.
                        for(int j=0;j<result.getData().getSkin().size();j++){
                            final AppSourceDataModel.DataBean.SkinBean  skinEntity=result.getData().getSkin().get(j);
                            if(skinEntity!=null && !TextUtils.isEmpty(skinEntity.getVersion()) && !TextUtils.isEmpty(skinEntity.getUrl())){
                                String appVer=SharedPreferencesUtil.getString(mContext, "version_skins_" + skinEntity.getId(), "0");
                                if(!appVer.equals(skinEntity.getVersion())){
                                    appSkinCount.incrementAndGet();
                                    isAppResource=true;
                                    final String appSourcesSkin= ZIP_BASE_PATH+File.separator+ "static/skins";
                                    XzRetrofitClient.zsGetRequestClient().downloadFileWithDynamicUrlSync(skinEntity.getUrl()).enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                                            KtKt.log(Thread.currentThread().getName());
                                            Observable.create(new ObservableOnSubscribe<String>() {
                                                @Override
                                                public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                                    KtKt.log(Thread.currentThread().getName()+" url: "+skinEntity.getUrl());
                                                    String path=mContext.getCacheDir().getAbsolutePath() + File.separator+getFileName(skinEntity.getUrl());
                                                    if(writeResponseBodyToDisk(response.body(),path)){
                                                        MyZipUtils.UnZipFolder(path,appSourcesSkin);
                                                        SharedPreferencesUtil.putString(mContext, "version_skins_" + skinEntity.getId(), skinEntity.getVersion());
                                                        emitter.onNext("next");
                                                    }else{
                                                        throw new IOException("not written: " + path);
                                                    }
                                                }
                                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                                                @Override
                                                public void onSubscribe(Disposable d) {

                                                }

                                                @Override
                                                public void onNext(String pS) {
                                                    if(appSkinCount.decrementAndGet()==0){
                                                        pEmitter.onNext(SplashFilterType.GOTO_NEXT_ACTIVITY);
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    if(appSkinCount.decrementAndGet()==0){
                                                        pEmitter.onNext(SplashFilterType.GOTO_NEXT_ACTIVITY);
                                                    }
                                                }

                                                @Override
                                                public void onComplete() {

                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                            if(appSkinCount.decrementAndGet()==0){
                                                pEmitter.onNext(SplashFilterType.GOTO_NEXT_ACTIVITY);
                                            }
                                        }
                                    });
                                }

                            }
                        }
                    }
                }
                } catch (Exception e) {
                    // Errors from the list response or its parsing are only printed; packages
                    // already enqueued still finish and count down.
                    e.printStackTrace();
                }

            LogUtils.i("getAppVersionByWebsiteId: ","isAppResource:"+isAppResource);
            // With nothing to download the counter is never used, and the result is emitted
            // directly.
            if(!isAppResource){
                pEmitter.onNext(SplashFilterType.GOTO_NEXT_ACTIVITY);
            }else if(appSkinCount.decrementAndGet()==0){
                pEmitter.onNext(SplashFilterType.GOTO_NEXT_ACTIVITY);
            }

        }

    }

    /**
     * 查询微信支付的数据接口
     *
     */
    @Override
    public void querySdkConfigData(Observer<Boolean> pObserver) {
        // The request carries a data parameter holding {"type": deviceType} serialized by Gson. On
        // code 0 the response fills WxConstants and the PlatformConfig sharing keys, so the
        // results live in static configuration. A null body or a missing wxpayApp throws inside
        // subscribe and reaches the observer's onError.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                Map<String,String> param = new HashMap<>();
                Map<String,Object> firstParam = new HashMap<>();
                firstParam.put("type", Constant.deviceType);
                String data = new Gson().toJson(firstParam);
                param.put("data",data);
                if (XzAccessToken.getInstance().zsTokenIsExpire()) {
                    //令牌可用
                } else {
                    //令牌不可用，请求令牌
                    XzAccessToken.getInstance().zsRequestAccessToken();
                }
                Map<String, String> mHeader = new HashMap<>();
                mHeader.put("AUTHORIZATION", XzAccessToken.getInstance().zsReturnAccessToken());
                mHeader.put("from",Constant.deviceFrom);
                Response<ThirdSdkModel> response = XzRetrofitClient.zsGetRequestClient().getSdkData(mHeader, param).execute();
                if (response != null) {
                    ThirdSdkModel dataMode = response.body();
                    if (dataMode.getCode() == 0) {
                        ThirdSdkModel.DataBean dataBean =  dataMode.getData();
                        WxConstants.API_KEY = dataBean.getWxpayApp().getKEY();
                        WxConstants.APP_ID =  dataBean.getWxpayApp().getAPPID();

                        PlatformConfig.setWeixin(dataBean.getWxAppId(),dataBean.getWxAppScret());
                        PlatformConfig.setSinaWeibo(dataBean.getWbAppId(),dataBean.getWbAppScret(),"http://sns.whalecloud.com");
                        PlatformConfig.setQQZone(dataBean.getQqAppId(),dataBean.getQqAppScret());
                        PlatformConfig.setTwitter(dataBean.getTtAppId(),dataBean.getTtAppScret());
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(provider.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(pObserver);
    }

    /**
     * 从assets目录中复制整个文件夹内容
     *  @param  emitter 接口的回调方法
     */

    public void assetsCopyToSD(ObservableEmitter<SplashFilterType> emitter) throws IOException {
        // MANIFEST_COMPLETE, which queryManifestData also sets after a successful download, makes
        // the asset copy happen at most once. A later call therefore does not overwrite a bundle
        // already in place, and both cases continue with queryAppSourceData.
        if(!SharedPreferencesUtil.getBoolean(mContext, Constant.MANIFEST_COMPLETE,false)){
            // ON_NEXT_LOADING is emitted only when a copy actually happens.
            emitter.onNext(SplashFilterType.ON_NEXT_LOADING);
            KtKt.log("assetsCopyToSD: ");
            AssetsCopyToSDCard mAssetsCopyer = new AssetsCopyToSDCard(mContext);
            mAssetsCopyer.AssetToSD("manifest", mContext.getFilesDir().getAbsolutePath()+File.separator+"manifest");
            SharedPreferencesUtil.putBoolean(mContext, Constant.MANIFEST_COMPLETE,true);
        }
        queryAppSourceData(emitter);

    }

    /**
     * 将响应内容写入磁盘文件
     * @param body
     * @param path
     * @return
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, String path) {
        // Streams the body to path in 4096-byte chunks and returns true only when every read,
        // write and flush succeeded. Any IOException, including one from close in the finally
        // block, yields false instead of being thrown.
        try {
            KtKt.log(Thread.currentThread().getName());
            File targetFile = new File(path);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // OkHttp reports -1 when the length is unknown; the value is only used in the
                // progress log.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                // FileOutputStream truncates an existing file, so a leftover zip with the same
                // name from an earlier run is replaced.
                outputStream = new FileOutputStream(targetFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    KtKt.log("file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
           return false;
        }
    }

    /**
     * 截取路径最后一段作为文件名
     * @param path
     * @return
     */
    private String getFileName(String path) {
        // Example: ".../res/pack.zip" gives "pack.zip". A string with no slash is returned whole,
        // and one ending in a slash gives an empty name.
        int separatorIndex = path.lastIndexOf("/");
        return (separatorIndex < 0) ? path : path.substring(separatorIndex + 1, path.length());
    }

    /***
     * 读取SD上的文件
     *
     */
    private void readSDFile() {

        // Reads the fixed xzform.css under the unpacked manifest, decoding each chunk of up to
        // 4096 bytes as UTF-8, and logs the text; an IOException, including a missing file, is
        // only printed.
        try {
            StringBuffer stringBuffer = new StringBuffer();
            File file = new File(mContext.getFilesDir().getAbsolutePath()+ "/manifest/static/css/xzform.css");//打开指定文件

            FileInputStream fis = new FileInputStream(file);
            byte[] bytes = new byte[4096];
            int len = 0;
            while((len = fis.read(bytes))!= -1){
                stringBuffer.append(new String(bytes,0,len,"utf-8"));
            }
            fis.close();
            KtKt.log("css: "+stringBuffer.toString());
        }catch (IOException e) {
            e.printStackTrace();
        }
    }
}
