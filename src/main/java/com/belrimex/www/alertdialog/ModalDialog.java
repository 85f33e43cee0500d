/*
 * Centered confirm dialog with a message, a confirm button and a cancel button. Cancel reports a
 * cancel result to the JavaScript side through XzConfig.myJsCallBack and closes the dialog.
 * Confirm calls the listener passed to showModalDialog and leaves closing to that listener. The
 * setters change the three texts, and windowFullWidth sizes the window.
 */
package com.belrimex.www.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrimex.www.R;
import com.belrimex.www.data.XzConfig;

public class ModalDialog extends Dialog {
    private OnModalDialogListener listener;
    private TextView tvCancel;
    private TextView tvConfirm;
    private TextView tvContent;

    public interface OnModalDialogListener{
        void handlerSubmitEvent();
    }

    public ModalDialog(Context context) {
        super(context);

        setDialogContent();
    }

    public ModalDialog(Context context, int themeResId) {
        super(context, themeResId);

        setDialogContent();
    }

    protected ModalDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

        setDialogContent();
    }

    private void setDialogContent() {
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_modal, null);
        // The content view is set before the lookups below; the submit lookup on the dialog itself
        // finds the view only once the content is attached.
        setContentView(view);
        tvContent = view.findViewById(R.id.text_modalDialog);
        tvConfirm = view.findViewById(R.id.submit_modalDialog);
        tvCancel = view.findViewById(R.id.cancel_modalDialog);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel is reported to the web side as a successful result whose data carries
                // cancel "1", and only then does the dialog close.
                XzConfig.myJsCallBack("{\"data\": {\"cancel\":\"1\"},\"success\":true, \"errorMassage\":\"\"}");
                dismiss();
            }
        });
        findViewById(R.id.submit_modalDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm does not dismiss; the listener from showModalDialog has to close the
                // dialog if it should go away.
                listener.handlerSubmitEvent();
            }
        });
    }

    public void showModalDialog(OnModalDialogListener l) {
        // The listener is stored before showing, so confirm taps reach the latest caller; the
        // window sizing runs again on every call, even when the dialog is already showing.
        this.listener = l;
        if (!isShowing()) {
            show();
        }

        windowFullWidth();
    }

    public void setTvContent(String content){
        tvContent.setText(content);
    }

    public void setTvConfirm(String handleString){
        tvConfirm.setText(handleString);
    }
    public void setTvCancel(String closeString){
        tvCancel.setText(closeString);
    }

    public void windowFullWidth() {
        WindowManager.LayoutParams windowAttributes = getWindow().getAttributes();
        windowAttributes.gravity = Gravity.CENTER;
        windowAttributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowAttributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The window spans the full width with 50 pixels of decor padding on each side, so on a
        // screen 1080 pixels wide the content is 980 pixels wide.
        int horizontalPadding = 50 ;
        getWindow().getDecorView().setPadding(horizontalPadding, 0, horizontalPadding, 0);
        getWindow().setAttributes(windowAttributes);
    }
}
