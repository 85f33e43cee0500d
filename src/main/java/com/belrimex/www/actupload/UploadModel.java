/*
 * Turns the launching intent's extras into UploadBeen rows and sends already-uploaded file entries
 * to the server's upload endpoint. parsingIntentData runs once in the constructor, so the list and
 * bundle are ready before the presenter asks for them. uploadFileToXZ posts one request per
 * uploadMap entry on an io thread and adds the server's fields to each map. Once every entry has
 * succeeded, it passes one combined JSON array to XzConfig.myJsCallBack, and results reach the
 * observer on the main thread.
 */
package com.belrimex.www.actupload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.belrimex.www.api.XzRetrofitClient;
import com.belrimex.www.data.Constant;
import com.belrimex.www.data.XzAccessToken;
import com.belrimex.www.data.XzConfig;
import com.belrimex.www.utils.CommonUtils;
import com.belrimex.www.utils.LogUtils;
import com.belrimex.www.utils.SharedPreferencesUtil;
import com.belrimex.www.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class UploadModel implements UploadContract.Model {


    private Context xzAppContext;
    private UploadPresenter xzPresenter;
    private Bundle bundle;
    private List<UploadBeen> uploadBeenList;
    /**
     * Collects the maps the server accepted during the current upload call; it is reset at each
     * call.
     */
    public List resultList;

    UploadModel(UploadPresenter presenter, Intent intent) {
        xzPresenter = presenter;
        xzAppContext = CommonUtils.getContext();
        // The extras must be present and hold the keys read in parsingIntentData.
        bundle = intent.getExtras();
        parsingIntentData();
    }

    @Override
    public void parsingIntentData() {
        String count = bundle.getString("count");
        String type = bundle.getString("mediaType");
        boolean isCompress = bundle.getBoolean("iscompress", false);
        // The loop below expects this array to be present.
        String[] paths = bundle.getStringArray(Constant.XZ_BUNDLE_IMAGE);
        uploadBeenList = new ArrayList<UploadBeen>();
        for (String str : paths) {
            // The name is the part between the last slash and the last dot. Example:
            // "/sdcard/DCIM/photo.jpg" gives "photo". For "/a.b/file" the dot comes before the
            // slash, so all of "file" is kept.
            int start = str.lastIndexOf("/"); int end = str.lastIndexOf(".");
            String name = str.substring(start + 1, end > start ? end : str.length());
            // Every row starts at progress 0 and shares the intent's count and media type.
            UploadBeen imageBeen = new UploadBeen(name, str, isCompress, 0, type, count);
            uploadBeenList.add(imageBeen);
        }
    }

    public String backUserId(){
        Bundle bundle = backUploadBeenBundle();
        return bundle.getString("userId");
    }

    @Override
    public List<UploadBeen> backUploadBeenList() {
        return uploadBeenList;
    }

    @Override
    public Bundle backUploadBeenBundle() {
        return bundle;
    }

    @Override
    public Boolean backIsCropActivity() {
        return bundle.getBoolean("IsCropActivity");
    }

    @Override
    public void uploadFileToXZ(final Observer<Boolean> mObserver, final Map<String, Map> uploadMap) {
        resultList = new ArrayList<>();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // Counts successful responses; true is emitted only when this reaches the number
                // of entries.
                int i = 0;
                for (String key : uploadMap.keySet()) {
                    final Map map = uploadMap.get(key);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("type", bundle.getString("type"));
                        json.put("size", map.get("size"));
                        json.put("key", map.get("file"));
                        json.put("name", "" + map.get("name"));
                        json.put("watermark", bundle.getString("watermark"));
                        json.put("appId", bundle.getString("appId"));
                        json.put("folderId", "");
                        // A stored login id takes precedence over the intent's userId; the form
                        // field below makes the same choice.
                        if (SharedPreferencesUtil.getString(xzAppContext,Constant.LOGIN_WEBSITE_UID) == null){
                            json.put("userid", bundle.getString("userId"));
                        }else {
                            json.put("userid", SharedPreferencesUtil.getString(xzAppContext,Constant.LOGIN_WEBSITE_UID));
                        }
                        final Map params = new HashMap<String, String>();
                        if (SharedPreferencesUtil.getString(xzAppContext,Constant.LOGIN_WEBSITE_UID) == null){
                            params.put("userid", backUserId());
                        }else {
                            params.put("userid", SharedPreferencesUtil.getString(xzAppContext,Constant.LOGIN_WEBSITE_UID));
                        }
                        // The data field carries the JSON object as a string inside the form
                        // params.
                        params.put("userToken", "");
                        params.put("data", json.toString());

                        // When zsTokenIsExpire returns false, a new token is requested first, and
                        // then the current one is read for the AUTHORIZATION header.
                        if(!XzAccessToken.getInstance().zsTokenIsExpire()){
                            XzAccessToken.getInstance().zsRequestAccessToken();
                        }
                        String access_token = XzAccessToken.getInstance().zsReturnAccessToken();

                        Map header = new HashMap();
                        header.put("AUTHORIZATION", access_token);
                        header.put("from", Constant.deviceType);
                        LogUtils.e("mParams: " + params.toString());
                        // execute runs the call synchronously, which works here because this
                        // subscriber runs on Schedulers.io.
                        Response<ResponseBody> result = XzRetrofitClient.zsGetRequestClient()
                                .generalRequestUrl("http://" + XzConfig.HOST + "/upload/index", header, params).execute();
                        if(result.isSuccessful()){
                            String responseText = result.body().string();
                            LogUtils.e("response: " + result);
                            try{
                                JSONObject response = new JSONObject(responseText);
                                // A code of "0" means the server accepted the file. Its fileId,
                                // src, file and thumb are written into the same map object the
                                // activity holds in uploadMap.
                                if(response.getString("code").equals("0")){
                                    // 上传成功
                                    map.put("fileId",response.getJSONObject("data").getString("fileId"));
                                    map.put("src",response.getJSONObject("data").getString("src"));
                                    map.put("file",response.getJSONObject("data").getString("file"));
                                    map.put("thumb",response.getJSONObject("data").getString("thumb"));
                                    resultList.add(map);
                                    i += 1;
                                    // Example: with 3 entries, the third success makes i equal 3,
                                    // so the JSON array of all three maps goes to myJsCallBack and
                                    // true is emitted.
                                    if(i == uploadMap.size()){
                                        LogUtils.e("new Gson().toJson(resultList)):  " + new Gson().toJson(resultList));
                                        XzConfig.myJsCallBack(new Gson().toJson(resultList));
                                        e.onNext(true);
                                    }
                                }else{
                                    // Each failure emits false and the loop moves on to the next
                                    // entry, so one call can emit false several times.
                                    e.onNext(false);
                                    ToastUtils.showShort(xzAppContext,"" + response.getString("errorMessage"));
                                }
                            }catch(Exception ec){
                                ec.printStackTrace();
                                e.onNext(false);
                            }
                        }else{
                            e.onNext(false);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mObserver);
    }


}
