/*
 * Keeps one access token per process in memory and in SharedPreferences, with its absolute expiry
 * in milliseconds. Callers check zsTokenIsExpire(), true while the token is usable, call
 * zsRequestAccessToken() on a worker thread when it is false, then read zsReturnAccessToken() for
 * the AUTHORIZATION header; getUploadToken() runs that sequence itself. All instance methods lock
 * the instance, so readers never see a token without its matching expiry.
 */
package com.belrimex.www.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belrimex.www.R;
import com.belrimex.www.api.XzRetrofitClient;
import com.belrimex.www.data.modelBean.AccessToken;
import com.belrimex.www.utils.CommonUtils;
import com.belrimex.www.utils.LogUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * 接口访问令牌（oauth/getAccessToken），保存在 SharedPreferences 中，按 expire（秒）计算有效期。
 */
public class XzAccessToken {
    private static final String TAG = "XzAccessToken";
    private static final String PREFS_NAME = "xz_access_token";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_EXPIRES_AT = "expires_at";
    /** 到期前一分钟即换新令牌，避免令牌在请求途中失效 */
    private static final long EXPIRE_MARGIN_MILLIS = 60 * 1000L;

    /**
     * Created lazily by getInstance(); initInstance() replaces it, and the new instance reads the
     * same stored values.
     */
    private static XzAccessToken mInstance;

    private final SharedPreferences mPreferences;
    private final String mAppId;
    private final String mAppSecret;
    private String mAccessToken;
    private long mExpiresAt;

    private XzAccessToken(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mAppId = context.getString(R.string.xz_oauth_app_id);
        mAppSecret = context.getString(R.string.xz_oauth_app_secret);
        mAccessToken = mPreferences.getString(KEY_TOKEN, null);
        // A missing expiry reads as 0, which makes the token count as unusable until a request
        // succeeds.
        mExpiresAt = mPreferences.getLong(KEY_EXPIRES_AT, 0);
    }

    public static synchronized void initInstance(Context context) {
        mInstance = new XzAccessToken(context.getApplicationContext());
    }

    public static synchronized XzAccessToken getInstance() {
        if (mInstance == null) {
            initInstance(CommonUtils.getContext());
        }
        return mInstance;
    }

    /**
     * 令牌可用（已取得且未到期）时返回 true；返回 false 时调用方先 zsRequestAccessToken() 再取令牌。
     */
    public synchronized boolean zsTokenIsExpire() {
        // Worked example: a token granted with expire 7200 at time T gets mExpiresAt T +
        // 7,200,000, and this returns true until T + 7,140,000.
        return !TextUtils.isEmpty(mAccessToken)
                && System.currentTimeMillis() < mExpiresAt - EXPIRE_MARGIN_MILLIS;
    }

    /**
     * 同步请求新令牌（在子线程调用）。并发时后到的线程直接使用先到线程取得的令牌。
     */
    public synchronized void zsRequestAccessToken() {
        // A thread that waited for the lock finds the token refreshed by the previous holder and
        // returns without a request.
        if (zsTokenIsExpire()) {
            return;
        }
        try {
            // execute() blocks while the lock is held, so other token calls wait for this
            // response.
            Response<AccessToken> response = XzRetrofitClient.zsGetRequestClient()
                    .getAccessToken(mAppId, mAppSecret).execute();
            AccessToken body = response.body();
            if (!response.isSuccessful() || body == null || body.getCode() != 0 || body.getData() == null
                    || TextUtils.isEmpty(body.getData().getAccess_token())) {
                // On any failure the old token and expiry stay as they were, and callers go on
                // with whatever zsReturnAccessToken() gives.
                LogUtils.e(TAG, "getAccessToken failed: " + (body != null ? body : "HTTP " + response.code()));
                return;
            }
            mAccessToken = body.getData().getAccess_token();
            // The 1000L turns seconds into milliseconds in long arithmetic, so a large expire
            // value cannot overflow an int.
            mExpiresAt = System.currentTimeMillis() + body.getData().getExpire() * 1000L;
            // apply() writes in the background; the fields are already updated, so readers in this
            // process see the new token at once.
            mPreferences.edit()
                    .putString(KEY_TOKEN, mAccessToken)
                    .putLong(KEY_EXPIRES_AT, mExpiresAt)
                    .apply();
        } catch (IOException e) {
            LogUtils.e(TAG, "getAccessToken: " + e);
        }
    }

    /**
     * 当前令牌，没有令牌时为空串（作请求头 AUTHORIZATION 的值）
     */
    public synchronized String zsReturnAccessToken() {
        return mAccessToken == null ? "" : mAccessToken;
    }

    /**
     * 获取七牛上传 token（uploadapi/getUploadToken），在主线程回调 observer
     */
    public static void getUploadToken(Observer<String> observer) {
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            XzAccessToken accessToken = getInstance();
            // Runs on the io scheduler, where blocking on the token request is allowed.
            if (!accessToken.zsTokenIsExpire()) {
                accessToken.zsRequestAccessToken();
            }
            Map<String, String> header = new HashMap<>();
            header.put("AUTHORIZATION", accessToken.zsReturnAccessToken());
            header.put("from", Constant.deviceFrom);
            Response<ResponseBody> response = XzRetrofitClient.zsGetRequestClient()
                    .getUploadToken(header, new HashMap<>()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                // An exception thrown here, or a JSONException from parsing, reaches the
                // observer's onError through Observable.create.
                throw new IOException("getUploadToken: HTTP " + response.code());
            }
            JSONObject result = new JSONObject(body.string());
            String token = result.optString("data");
            // optInt defaults to -1, so a reply without a code fails, as does a code of 0 with an
            // empty data string.
            if (result.optInt("code", -1) == 0 && !TextUtils.isEmpty(token)) {
                emitter.onNext(token);
                emitter.onComplete();
            } else {
                emitter.onError(new IOException("getUploadToken: " + result.optString("errorMessage")));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }
}
