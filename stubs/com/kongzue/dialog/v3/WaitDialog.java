/* Stand-in for Kongzue DialogV3's WaitDialog: the wait box (a TipDialog, so callers may hold it as one), built with build(). */
package com.kongzue.dialog.v3;

import android.support.v7.app.AppCompatActivity;

public class WaitDialog extends TipDialog {
    private WaitDialog(AppCompatActivity activity) {
        super(activity);
    }

    public static WaitDialog build(AppCompatActivity activity) {
        return new WaitDialog(activity);
    }
}
