/*
 * Static helpers that share one application Context stored by setContext. getVersionCode and
 * isTablet read that stored Context, so setContext must run before they are called; ToastUtils
 * also falls back to it. The other helpers take their Context as a parameter and cover screen and
 * status bar sizes, parsing a time string into a timestamp, and adding a phone contact.
 */
package com.belrimex.www.utils;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.ContactsContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 通用工具：应用 Context、版本号、屏幕与状态栏尺寸、时间转换、写入通讯录
 */
public class CommonUtils {
    /**
     * Holds null until setContext is called, and nothing here resets it.
     */
    private static Context mContext;

    public static void setContext(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * 应用的 versionCode
     */
    public static int getVersionCode() {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("CommonUtils", "getVersionCode: " + e);
            // Zero also means "unknown" to callers, since a missing package is not reported any
            // other way.
            return 0;
        }
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the system has no such dimen, which the next line turns
        // into a height of 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕尺寸为 large 及以上视为平板
     */
    public static boolean isTablet() {
        // The mask keeps only the size bits of screenLayout, so both LARGE and XLARGE pass the
        // comparison.
        return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 按 pattern 解析时间字符串，返回毫秒时间戳；无法解析时返回 0
     */
    public static long getStringToTimestamp(String value, String pattern) {
        try {
            // Parsing uses the device's default locale and time zone. For example, pattern "HH:mm"
            // with value "01:30" gives the millisecond offset of that time on the pattern's
            // default day.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(value).getTime();
        } catch (ParseException | NullPointerException e) {
            LogUtils.e("CommonUtils", "getStringToTimestamp: " + value + " " + pattern);
            return 0;
        }
    }

    /**
     * 新建一个手机联系人（姓名 + 手机号）
     */
    public static void addContact(Activity activity, String phone, String name) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // A raw contact with null account type and name is stored only on the device. It is
        // operation 0 of the batch.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        try {
            // The three inserts are sent as one batch. Any failure, including a missing contacts
            // permission, lands in the catch block and shows a failure toast.
            activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            ToastUtils.showShort(activity, "已添加到通讯录");
        } catch (Exception e) {
            LogUtils.e("CommonUtils", "addContact: " + e);
            ToastUtils.showShort(activity, "添加联系人失败");
        }
    }
}
