package com.belrimex.www.actsplash;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belrimex.www.R;
import com.belrimex.www.actadvert.AdvertActivity;
import com.belrimex.www.actguide.GuideActivity;
import com.belrimex.www.actmain.MainActivity;
import com.belrimex.www.alertdialog.MyAlertDialog;
import com.belrimex.www.data.Constant;
import com.belrimex.www.myapp.BaseApplication;
import com.trello.navi2.component.support.NaviAppCompatActivity;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.navi.NaviLifecycle;

/**
 * Launcher: starts the SDKs once per process, then lets SplashPresenter load the configuration and
 * the H5 bundle and pick the guide, the advert or the main screen.
 */
public class SplashActivity extends NaviAppCompatActivity implements SplashContract.View {

    /**
     * Set to have the main screen open its tab 3 once it is shown (MainActivity.changeToIndex3).
     */
    public static boolean ISJUMP = false;

    private static Application sdkApplication;

    private final LifecycleProvider<ActivityEvent> provider = NaviLifecycle.createActivityLifecycleProvider(this);
    private SplashContract.Presenter mPresenter;
    private TextView tipText;
    private MyAlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        tipText = findViewById(R.id.tip_splashAct);

        // initSdk registers a lifecycle callback that restarts this screen, so it runs once per
        // Application.
        if (sdkApplication != getApplication()) {
            BaseApplication.getInstance().initSdk();
            sdkApplication = getApplication();
        }

        new SplashPresenter(this, provider);
        mPresenter.subscribe();
    }

    @Override
    protected void onDestroy() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (mPresenter != null) {
            mPresenter.unSubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void setPresenter(SplashContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoading(String message) {
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(message);
    }

    @Override
    public void showAlertDialog(String message) {
        showDialog(message, "退出", new MyAlertDialog.DialogCallBack() {
            @Override
            public void dialogDo() {
                finish();
            }
        });
    }

    @Override
    public void showLoadFailed(String message) {
        showDialog(message, "重试", new MyAlertDialog.DialogCallBack() {
            @Override
            public void dialogDo() {
                mPresenter.reload();
            }
        });
    }

    private void showDialog(String message, String button, MyAlertDialog.DialogCallBack callBack) {
        if (isFinishing()) {
            return;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = new MyAlertDialog(this);
        alertDialog.setTitle(message);
        alertDialog.setSubmitText(button);
        alertDialog.hideCancel();
        alertDialog.setDialogCallback(callBack);
        alertDialog.show();
    }

    @Override
    public void intentTo(Bundle dataBundle, SplashFilterType intentType) {
        Intent intent;
        switch (intentType) {
            case INTENT_GUIDE:
                intent = new Intent(this, GuideActivity.class);
                intent.putExtra(Constant.XZ_BUNDLE, dataBundle);
                break;
            case INTENT_ADVERT:
                intent = new Intent(this, AdvertActivity.class);
                intent.putExtra(Constant.XZ_BUNDLE, dataBundle);
                break;
            case INTENT_MAIN:
                intent = new Intent(this, MainActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_keepstate);
        finish();
    }
}
