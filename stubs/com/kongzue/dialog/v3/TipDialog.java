/* Stand-in for Kongzue DialogV3's TipDialog: the small centred box with a spinner and a message, themed by
 * DialogSettings.tipTheme; it stays until doDismiss() (or back, when cancelable), as WaitDialog, its only builder, needs. */
package com.kongzue.dialog.v3;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class TipDialog extends BaseDialog {
    private String message;
    private TextView messageView;

    protected TipDialog(AppCompatActivity activity) {
        super(activity, DialogSettings.cancelableTipDialog);
    }

    public String getMessage() {
        return message;
    }

    public TipDialog setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public TipDialog setCancelable(boolean cancelable) {
        applyCancelable(cancelable);
        return this;
    }

    /** Shows the box with no timer: it closes only through doDismiss() or, when cancelable, back. */
    public void showNoAutoDismiss() {
        show();
    }

    @Override
    protected FrameLayout.LayoutParams contentParams(Context context) {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity());
    }

    @Override
    protected View createView(Context context) {
        boolean dark = DialogSettings.tipTheme != DialogSettings.THEME.LIGHT;
        int pad = dp(context, 20);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setMinimumWidth(dp(context, 110));
        box.setPadding(pad, pad, pad, pad);
        box.setBackground(roundBackground(context, dark, 10));
        // The box always shows a spinner, while the library's TipDialog can also show a success,
        // warning or error icon, which this stub has no way to set.
        box.addView(new ProgressBar(context), new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
        messageView = new TextView(context);
        messageView.setTextSize(14);
        messageView.setTextColor(textColor(dark));
        messageView.setPadding(0, dp(context, 10), 0, 0);
        box.addView(messageView);
        setMessage(message);
        return box;
    }
}
