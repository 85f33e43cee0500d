/*
 * Each method asks a different vendor source whether the screen has a notch: two through
 * reflection on vendor classes and one through a PackageManager system feature. On devices without
 * those classes, any reflection failure makes the answer false.
 */
package com.belrimex.www.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * 刘海屏检测（华为、OPPO、vivo 各自的接口）
 */
public class NotchUtils {
    private static final int VIVO_NOTCH = 0x00000020;

    /**
     * 华为：HwNotchSizeUtil.hasNotchInScreen()
     */
    public static boolean hasNotchInScreen(Context context) {
        try {
            Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = util.getMethod("hasNotchInScreen");
            // The static method ignores the receiver, so the Class object passed here does not
            // matter. A non-Boolean result also falls into the catch.
            return (Boolean) method.invoke(util);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * OPPO：系统特性 com.oppo.feature.screen.heteromorphism
     */
    public static boolean hasNotchInScreenAtOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * vivo：FtFeature.isFeatureSupport(0x20)
     */
    public static boolean hasNotchInScreenAtVoio(Context context) {
        try {
            Class<?> feature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method method = feature.getMethod("isFeatureSupport", int.class);
            // VIVO_NOTCH is passed as the int feature id, matching the getMethod signature above.
            return (Boolean) method.invoke(feature, VIVO_NOTCH);
        } catch (Exception e) {
            return false;
        }
    }
}
