/*
 * Builds one Retrofit client on first use and hands the same instance back afterwards, with
 * OkHttp's cookie jar backed by the shared PersistentCookieStore. Both getters are synchronized,
 * so concurrent first calls create a single client and a single store.
 */
package com.belrimex.www.api;

import android.os.Handler;
import android.os.Looper;

import com.belrimex.www.data.XzConfig;
import com.belrimex.www.utils.CommonUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求客户端：Retrofit + OkHttp（带 cookie 存储），返回 XzRequestClient 接口。
 * 回调在主线程执行；Call&lt;String&gt; 取原始文本，其余类型由 Gson 解析。
 */
public class XzRetrofitClient {
    private static XzRequestClient mRequestClient;
    private static PersistentCookieStore mCookieStore;

    public static synchronized XzRequestClient zsGetRequestClient() {
        if (mRequestClient == null) {
            // The jar and getCookieStore() share this one store, so cookies removed through the
            // store are also gone from later requests.
            final PersistentCookieStore cookieStore = getCookieStore();
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            for (Cookie cookie : cookies) {
                                // Each cookie goes through add(), so an expired one deletes the
                                // stored cookie of the same key instead of being saved.
                                cookieStore.add(url, cookie);
                            }
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            return cookieStore.get(url);
                        }
                    })
                    .build();
            // Retrofit rejects a base URL whose path does not end in a slash, hence the appended
            // slash.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(XzConfig.BASE_URL + "/")
                    .client(okHttpClient)
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .addConverterFactory(new StringConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            mRequestClient = retrofit.create(XzRequestClient.class);
        }
        return mRequestClient;
    }

    public static synchronized PersistentCookieStore getCookieStore() {
        if (mCookieStore == null) {
            mCookieStore = new PersistentCookieStore(CommonUtils.getContext());
        }
        return mCookieStore;
    }

    private static class StringConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type != String.class) {
                // Returning null tells Retrofit this factory does not handle the type.
                return null;
            }
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    // string() reads the whole body into memory and closes it.
                    return value.string();
                }
            };
        }
    }
}
