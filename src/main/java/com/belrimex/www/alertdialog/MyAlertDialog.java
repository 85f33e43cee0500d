/*
 * Two-button alert with a title, built in the constructor from the dialog_alert layout and the
 * dialog style. Cancel just closes it, while submit runs the callback given to setDialogCallback
 * and then closes it. The setters change the title and button texts, and hideCancel removes the
 * cancel button.
 */
package com.belrimex.www.alertdialog;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrimex.www.R;
import com.belrimex.www.utils.CommonUtils;


/**
 * Wraps a non-cancelable Dialog tied to an activity. show checks that the activity is not
 * finishing; dismiss also runs while it finishes, so the dialog does not outlive it.
 */
public class MyAlertDialog {
    Dialog dialog;
    View bgview;
    TextView title;
    TextView cancel;
    TextView submit;
    /**
     * Kept so that show can check the activity before displaying the dialog.
     */
    AppCompatActivity context;

    public interface DialogCallBack{
        public void dialogDo();
    }

    DialogCallBack dialogcallback;

    public MyAlertDialog(AppCompatActivity context) {
        this.context = context;
        this.dialog = new Dialog(this.context, R.style.dialog);
        // Not cancelable, so the back key does not close it; it closes through the buttons or the
        // dismiss and hide methods.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_alert);
        this.bgview = dialog.findViewById(R.id.bg);
        title = dialog.findViewById(R.id.dialog_title);
        cancel = dialog.findViewById(R.id.dialog_cancel);
        submit = dialog.findViewById(R.id.dialog_submit);

        // On tablets the background is fixed at 450 by 200 pixels, and the texts grow to 18 sp for
        // the title and 16 sp for the buttons.
        if(CommonUtils.isTablet()) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bgview.getLayoutParams();
            params.width=450;
            params.height = 200;
            bgview.setLayoutParams(params);
            title.setTextSize(18);
            cancel.setTextSize(16);
            submit.setTextSize(16);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs first, then the dialog closes.
                dialogcallback.dialogDo();
                dismiss();
            }
        });
    }


    public  void setDialogCallback(DialogCallBack dialogcallback){
        this.dialogcallback = dialogcallback;
    }

    public  void show() {
        if(isLiving(context)){
            if (dialog != null )
                dialog.show();
        }
    }

    /**
     * True only for a non-null activity that is not finishing; a null activity gives false instead
     * of throwing.
     */
    public static boolean isLiving(AppCompatActivity context){
        if( context!=null && !context.isFinishing())
        {
            return true;
        }
        else
        {
            return false;
        }

    }
    public  void hide() {
        // Only hides the window, unlike dismiss, and show can bring it back.
        dialog.hide();
    }

    /**
     * Skips the dismiss when the dialog is already hidden. It also dismisses while the activity is
     * finishing, as from its close or destroy path.
     */
    public  void dismiss() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        dialog.dismiss();
    }

    public  void setTitle(String text) {
        title.setText(text);
    }

    public  void setSubmitText(String text) {
        submit.setText(text);
    }

    public  void setCancelText(String text) {
        cancel.setText(text);
    }

    public  void hideCancel() {
        cancel.setVisibility(View.GONE);
    }
}
