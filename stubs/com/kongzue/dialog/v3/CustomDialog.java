/* Stand-in for Kongzue DialogV3's CustomDialog: shows the caller's layout, centred, and hands the dialog and the
 * inflated view to OnBindView, whose buttons close it with doDismiss(). */
package com.kongzue.dialog.v3;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class CustomDialog extends BaseDialog {
    public interface OnBindView {
        void onBind(CustomDialog dialog, View v);
    }

    private final int layoutResId;
    private final OnBindView onBindView;
    private FrameLayout.LayoutParams viewParams;

    private CustomDialog(AppCompatActivity activity, int layoutResId, OnBindView onBindView) {
        super(activity, DialogSettings.cancelable);
        this.layoutResId = layoutResId;
        this.onBindView = onBindView;
    }

    public static CustomDialog show(AppCompatActivity activity, int layoutResId, OnBindView onBindView) {
        CustomDialog dialog = new CustomDialog(activity, layoutResId, onBindView);
        dialog.show();
        return dialog;
    }

    @Override
    protected View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(layoutResId, new FrameLayout(context), false);
        viewParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (onBindView != null) {
            onBindView.onBind(this, view);
        }
        return view;
    }

    @Override
    protected FrameLayout.LayoutParams contentParams(Context context) {
        FrameLayout.LayoutParams params = viewParams != null ? viewParams
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (params.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            params.gravity = Gravity.CENTER;
        }
        return params;
    }
}
