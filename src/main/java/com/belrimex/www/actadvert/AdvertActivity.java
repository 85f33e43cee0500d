package com.belrimex.www.actadvert;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.www.BaseActivity;
import com.belrimex.www.R;
import com.belrimex.www.actbrowser.CustomBrowserActivity;
import com.belrimex.www.actmain.MainActivity;
import com.belrimex.www.actpage.PageActivity;
import com.belrimex.www.data.Constant;
import com.belrimex.www.data.XzConfig;
import com.bumptech.glide.Glide;

/**
 * Advert page shown on the way to the main screen: the configured adPage picture with a skip button
 * and a short countdown. A tap on the picture opens adLink, an app page in PageActivity or any other
 * site in CustomBrowserActivity, both told that they come from the advert so that closing them
 * leads to the main screen.
 */
public class AdvertActivity extends BaseActivity {

    private static final int COUNT_DOWN_SECONDS = 3;

    private ImageView advertImage;
    private TextView skipText;
    private String adPage, adLink;
    private int secondsLeft = COUNT_DOWN_SECONDS;
    private boolean leaving = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                gotoMainActivity();
            } else {
                showSecondsLeft();
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);
        advertImage = findViewById(R.id.image_advertAct);
        skipText = findViewById(R.id.skip_advertAct);

        Bundle bundle = getIntent().getBundleExtra(Constant.XZ_BUNDLE);
        if (bundle != null) {
            adPage = bundle.getString("adPage");
            adLink = bundle.getString("adLink");
        }
        if (TextUtils.isEmpty(adPage)) {
            gotoMainActivity();
            return;
        }

        Glide.with(this).load(adPage).into(advertImage);
        if (!TextUtils.isEmpty(adLink)) {
            advertImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAdvertLink();
                }
            });
        }
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoMainActivity();
            }
        });
        showSecondsLeft();
        handler.postDelayed(countDown, 1000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(countDown);
        super.onDestroy();
    }

    private void showSecondsLeft() {
        skipText.setText("跳过 " + secondsLeft);
    }

    private void openAdvertLink() {
        if (leaving) {
            return;
        }
        leaving = true;
        handler.removeCallbacks(countDown);
        Intent intent;
        if (isAppPage(adLink)) {
            Bundle pageBundle = new Bundle();
            pageBundle.putString(Constant.PAGE_URL, adLink);
            pageBundle.putString(Constant.REQUEST_DATA, "");
            pageBundle.putBoolean("fromAdAct", true);
            intent = new Intent(this, PageActivity.class);
            intent.putExtra(Constant.XZ_PAGE_BUNDLE, pageBundle);
        } else {
            intent = new Intent(this, CustomBrowserActivity.class);
            intent.putExtra(Constant.PAGE_URL, adLink);
            intent.putExtra(Constant.XZ_FROM_ADVERT, true);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_keepstate);
        finish();
    }

    /**
     * A path, or an address on one of the app's own domains, is a page of the app; any other
     * address opens in the browser, as the pages' own links do.
     */
    private boolean isAppPage(String url) {
        if (!url.startsWith("http")) {
            return true;
        }
        for (String domain : XzConfig.domainList) {
            if (url.contains(domain)) {
                return true;
            }
        }
        return false;
    }

    private void gotoMainActivity() {
        if (leaving) {
            return;
        }
        leaving = true;
        handler.removeCallbacks(countDown);
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.push_right_in, R.anim.push_keepstate);
        finish();
    }
}
