/* Stand-in for Kongzue DialogV3's MessageDialog: a title, a message, an OK button and an optional cancel button, each
 * button calling its listener and closing the dialog unless the listener returns true. Setters return the dialog and,
 * after show(), update what is on screen. */
package com.kongzue.dialog.v3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class MessageDialog extends BaseDialog {
    private String title;
    private String message;
    private String okButton;
    private String cancelButton;
    private OnDialogButtonClickListener onOkButtonClickListener;
    private OnDialogButtonClickListener onCancelButtonClickListener;
    private TextView titleView;
    private TextView messageView;
    private TextView okView;
    private TextView cancelView;

    private MessageDialog(AppCompatActivity activity) {
        super(activity, DialogSettings.cancelable);
    }

    public static MessageDialog build(AppCompatActivity activity) {
        return new MessageDialog(activity);
    }

    public String getTitle() {
        return title;
    }

    public MessageDialog setTitle(String title) {
        this.title = title;
        refreshView();
        return this;
    }

    public String getMessage() {
        return message;
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        refreshView();
        return this;
    }

    public String getOkButton() {
        return okButton;
    }

    public MessageDialog setOkButton(String text) {
        this.okButton = text;
        refreshView();
        return this;
    }

    public MessageDialog setOkButton(OnDialogButtonClickListener listener) {
        this.onOkButtonClickListener = listener;
        return this;
    }

    public MessageDialog setOkButton(String text, OnDialogButtonClickListener listener) {
        this.onOkButtonClickListener = listener;
        return setOkButton(text);
    }

    public String getCancelButton() {
        return cancelButton;
    }

    /** A null or empty text leaves the dialog without a cancel button. */
    public MessageDialog setCancelButton(String text) {
        this.cancelButton = text;
        refreshView();
        return this;
    }

    /** Gives the cancel button its listener, and the text 取消 if it had none. */
    public MessageDialog setCancelButton(OnDialogButtonClickListener listener) {
        this.onCancelButtonClickListener = listener;
        return TextUtils.isEmpty(cancelButton) ? setCancelButton("取消") : this;
    }

    public OnDialogButtonClickListener getOnOkButtonClickListener() {
        return onOkButtonClickListener;
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        this.onOkButtonClickListener = listener;
        return this;
    }

    public OnDialogButtonClickListener getOnCancelButtonClickListener() {
        return onCancelButtonClickListener;
    }

    public MessageDialog setOnCancelButtonClickListener(OnDialogButtonClickListener listener) {
        this.onCancelButtonClickListener = listener;
        return this;
    }

    public MessageDialog setCancelable(boolean cancelable) {
        applyCancelable(cancelable);
        return this;
    }

    public MessageDialog setAlign(ALIGN align) {
        this.align = align;
        return this;
    }

    /**
     * Builds the views in code with fixed sizes and colours, where the library inflates its own
     * layouts for each style; only DialogSettings.theme and DialogSettings.style change the look
     * here.
     */
    @Override
    protected View createView(Context context) {
        boolean dark = DialogSettings.theme == DialogSettings.THEME.DARK;
        boolean ios = DialogSettings.style == DialogSettings.STYLE.STYLE_IOS;
        int textGravity = ios ? Gravity.CENTER_HORIZONTAL : Gravity.START;
        int pad = dp(context, 20);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackground(roundBackground(context, dark, ios ? 12 : 4));

        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(textColor(dark));
        titleView.setGravity(textGravity);
        titleView.setPadding(pad, pad, pad, 0);
        box.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextSize(15);
        messageView.setTextColor(textColor(dark));
        messageView.setGravity(textGravity);
        messageView.setPadding(pad, dp(context, 10), pad, pad);
        box.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        cancelView = button(context, ios, Color.parseColor(dark ? "#AAAAAA" : "#666666"));
        okView = button(context, ios, Color.parseColor("#007AFF"));
        cancelView.setOnClickListener(v -> onButtonClick(onCancelButtonClickListener, v));
        okView.setOnClickListener(v -> onButtonClick(onOkButtonClickListener, v));
        buttons.addView(cancelView, buttonParams(context, ios));
        buttons.addView(okView, buttonParams(context, ios));
        if (ios) {
            View line = new View(context);
            line.setBackgroundColor(Color.parseColor(dark ? "#444444" : "#DDDDDD"));
            box.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        box.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        refreshView();
        return box;
    }

    private void refreshView() {
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        okView.setText(TextUtils.isEmpty(okButton) ? "确定" : okButton);
        cancelView.setText(cancelButton);
        cancelView.setVisibility(TextUtils.isEmpty(cancelButton) ? View.GONE : View.VISIBLE);
    }

    private static TextView button(Context context, boolean ios, int color) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(16);
        button.setTextColor(color);
        int pad = dp(context, ios ? 12 : 14);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    private static LinearLayout.LayoutParams buttonParams(Context context, boolean ios) {
        return ios ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(context, 48));
    }
}
