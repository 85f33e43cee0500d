/*
 * Keeps OkHttp cookies in a LinkedHashMap keyed by domain, path and name, and mirrors persistent
 * ones to SharedPreferences under the same key. The constructor reloads stored entries; add() and
 * remove() write through; get() returns matching cookies and drops expired ones from both places
 * as it goes. Stored values hold the domain, a newline and the cookie's text, and decode()
 * rebuilds the cookie from that.
 */
package com.belrimex.www.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 网络请求的 cookie 存储：内存中保存全部 cookie，带过期时间的 cookie 同时写入 SharedPreferences，
 * 应用重启后仍然有效。cookie 以自身的 domain、path、name 区分。
 */
public class PersistentCookieStore {
    private static final String PREFS_NAME = "xz_cookies";

    /**
     * Insertion-ordered, so get() returns cookies in the order they were first stored; replacing
     * one under the same key keeps its place.
     */
    private final Map<String, Cookie> mCookies = new LinkedHashMap<>();
    private final SharedPreferences mPreferences;

    public PersistentCookieStore(Context context) {
        // With no context the store works in memory only; every preference write below checks for
        // this.
        mPreferences = context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (mPreferences != null) {
            for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
                Cookie cookie = decode(entry.getValue());
                if (cookie != null) {
                    // Stored entries are loaded even if they have since expired; get() removes
                    // them the first time it runs.
                    mCookies.put(entry.getKey(), cookie);
                }
            }
        }
    }

    /**
     * 保存 cookie；url 可为 null，cookie 按自身的 domain 保存。已过期的 cookie 删除同名 cookie。
     */
    public synchronized void add(HttpUrl url, Cookie cookie) {
        // A server deletes a cookie by sending it with a past expiry; this turns that into removal
        // of the cookie with the same domain, path and name.
        if (cookie.expiresAt() <= System.currentTimeMillis()) {
            remove(url, cookie);
            return;
        }
        String key = keyOf(cookie);
        mCookies.put(key, cookie);
        if (mPreferences != null) {
            // A session cookie stays in memory only, and any earlier persistent cookie under the
            // same key is deleted from storage so it does not come back after a restart.
            if (cookie.persistent()) {
                mPreferences.edit().putString(key, encode(cookie)).apply();
            } else {
                mPreferences.edit().remove(key).apply();
            }
        }
    }

    public synchronized void remove(HttpUrl url, Cookie cookie) {
        String key = keyOf(cookie);
        mCookies.remove(key);
        if (mPreferences != null) {
            mPreferences.edit().remove(key).apply();
        }
    }

    public synchronized void removeAll() {
        mCookies.clear();
        if (mPreferences != null) {
            mPreferences.edit().clear().apply();
        }
    }

    /**
     * 发往 url 的请求应带的未过期 cookie
     */
    public synchronized List<Cookie> get(HttpUrl url) {
        long now = System.currentTimeMillis();
        List<Cookie> result = new ArrayList<>();
        Iterator<Map.Entry<String, Cookie>> iterator = mCookies.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Cookie> entry = iterator.next();
            Cookie cookie = entry.getValue();
            if (cookie.expiresAt() <= now) {
                iterator.remove();
                if (mPreferences != null) {
                    mPreferences.edit().remove(entry.getKey()).apply();
                }
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    private static String keyOf(Cookie cookie) {
        // Example: domain a.com, path /, name sid gives a.com|/|sid; the url never takes part,
        // which is why add() accepts null.
        return cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
    }

    private static String encode(Cookie cookie) {
        return cookie.domain() + "\n" + cookie.toString();
    }

    private static Cookie decode(Object value) {
        if (!(value instanceof String)) {
            return null;
        }
        String text = (String) value;
        int split = text.indexOf('\n');
        // Rejects values with no newline (split is -1) and those with an empty domain (split is
        // 0).
        if (split <= 0) {
            return null;
        }
        // Cookie.parse needs a URL to resolve the text against, so one is built from the stored
        // domain; a null from either parse drops the entry.
        HttpUrl url = HttpUrl.parse("http://" + text.substring(0, split) + "/");
        return url == null ? null : Cookie.parse(url, text.substring(split + 1));
    }
}
