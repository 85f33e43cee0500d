/*
 * Runtime permission helper with two request paths. The first checks one permission by its index
 * in requestPermissions. The second asks for the needMultiPermission list under
 * CODE_MULTI_PERMISSION. Callers set the list and reason text, call requestMultiPermissions, and
 * then forward Activity.onRequestPermissionsResult to requestPermissionsResult. That call fires
 * PermissionGrant only when all requested permissions were granted, or else may show a dialog
 * leading to this app's settings page. The list, the reason and the tips flag are static, so they
 * are shared by every caller until changed or reset.
 */
package com.belrimex.www.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：按编号检查单个权限，按 needMultiPermission 一次申请多个权限（请求码 CODE_MULTI_PERMISSION）
 */
public class PermissionUtils {
    /**
     * It must differ from every index in requestPermissions (0 to 9). requestPermissionsResult
     * tells the two paths apart by this value.
     */
    private static final int CODE_MULTI_PERMISSION = 100;

    /** 按编号排列的权限：0 录音 … 3 打电话，4 相机，6 粗略定位，7 读存储，8 写存储，9 写通讯录 */
    private static final String[] requestPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CONTACTS
    };

    private static final String[] defaultMultiPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String defaultReason = "该功能正常使用需要相关权限，请在设置中允许！";

    /**
     * setNeedMultiPermission replaces this shared list. The new list stays in effect for later
     * callers until setDefaultPermissions runs.
     */
    private static String[] needMultiPermission = defaultMultiPermissions;
    private static String requestPermissionReason = defaultReason;
    /** 权限被拒绝时是否弹窗说明原因并引导去设置 */
    public static boolean isShowPermissionTips = true;

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    public static void setNeedMultiPermission(String[] permissions) {
        needMultiPermission = permissions;
    }

    public static void setRequestPermissionReason(String reason) {
        requestPermissionReason = reason;
    }

    /**
     * 恢复默认的待申请权限与说明
     */
    public static void setDefaultPermissions() {
        needMultiPermission = defaultMultiPermissions;
        requestPermissionReason = defaultReason;
    }

    /**
     * 编号为 requestCode 的权限是否已授予
     */
    public static boolean isHaveNeedPermission(Activity activity, int requestCode) {
        // Indexes outside 0 to 9 return false instead of throwing.
        if (requestCode < 0 || requestCode >= requestPermissions.length) {
            return false;
        }
        return ContextCompat.checkSelfPermission(activity, requestPermissions[requestCode])
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请 needMultiPermission 中尚未授予的权限；都已授予时直接回调 CODE_MULTI_PERMISSION
     */
    public static void requestMultiPermissions(Activity activity, PermissionGrant grant) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : needMultiPermission) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        // When nothing is missing, the callback runs at once and synchronously, with no system
        // dialog and no later requestPermissionsResult call.
        if (notGranted.isEmpty()) {
            grant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else {
            // Only the missing permissions are requested. The result therefore comes back through
            // onRequestPermissionsResult with just those entries.
            ActivityCompat.requestPermissions(activity, notGranted.toArray(new String[0]), CODE_MULTI_PERMISSION);
        }
    }

    /**
     * 在 Activity.onRequestPermissionsResult 中调用：全部授予时回调，否则按 isShowPermissionTips 提示去设置
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant grant) {
        if (requestCode != CODE_MULTI_PERMISSION) {
            // Single-permission results use the index as request code, and only the first result
            // is checked.
            if (requestCode >= 0 && requestCode < requestPermissions.length && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                grant.onPermissionGranted(requestCode);
            }
            return;
        }
        // An interrupted request returns empty arrays. Starting from false in that case keeps an
        // empty result from counting as granted.
        boolean allGranted = permissions.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            grant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else if (isShowPermissionTips) {
            // The reason shown is whatever text was set last, or the default after
            // setDefaultPermissions.
            openSettingActivity(activity, requestPermissionReason);
        }
    }

    private static void openSettingActivity(final Activity activity, String message) {
        // No dialog is shown for an activity that is already finishing.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The "package" URI with this app's name opens this app's own details page in
                    // system settings.
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .create()
                .show();
    }
}
