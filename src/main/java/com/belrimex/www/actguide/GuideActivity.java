/*
 * Shows a full-screen, swipeable run of images and leaves every decision to GuidePresenter, which
 * calls back through the GuideContract.View methods here. onCreate builds the presenter, and the
 * presenter's constructor calls initView at once. onResume hides the bottom UI and subscribes,
 * which either fills the pager and dots or navigates away when there are no images. Page changes
 * go to the presenter to move the selected dot. A tap on the last image asks the presenter to
 * leave, which ends in intentTo starting the next screen and finishing this one.
 */
package com.belrimex.www.actguide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrimex.www.R;
import com.belrimex.www.actadvert.AdvertActivity;
import com.belrimex.www.actmain.MainActivity;
import com.belrimex.www.actsplash.SplashFilterType;
import com.belrimex.www.data.Constant;
import com.belrimex.www.utils.LogUtils;
import com.belrimex.www.utils.ViewUtil;

public class GuideActivity extends AppCompatActivity implements GuideContract.View{
    private GuidePresenter mPresenter;
    private ViewPager xzViewPager;
    private LinearLayout xzPointLay;

    private final String TAG="GuideActivityLog";
    private EdgeEffect leftEdge;
    private EdgeEffect rightEdge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // The presenter constructor calls initView before this assignment completes. That works
        // because the page listener only reads mPresenter later, when a page is selected.
        mPresenter=new GuidePresenter(this,getIntent());
    }

    @Override
    protected void onResume() {
        ViewUtil.hideBottomUIMenu(this);
        super.onResume();
        // Runs on every resume, so the adapter and dots are rebuilt each time the screen comes
        // back to the foreground.
        mPresenter.subscribe();
    }

    @Override
    protected void onDestroy() {
        mPresenter.unSubscribe();
        super.onDestroy();
    }

    @Override
    public void setPresenter(Object presenter) {
        //nothing
    }

    @Override
    public void initView() {
        xzViewPager=findViewById(R.id.viewpager_guideAct);
        xzPointLay= findViewById(R.id.pointLay_guideAct);
        // The dot row starts hidden and no method here makes it visible, so the dots built later
        // are added but not shown.
        xzPointLay.setVisibility(View.GONE);

        xzViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mPresenter.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if(rightEdge!=null) {
                    boolean isFinish = rightEdge.isFinished();
                }
            }
        });
    }

    @Override
    public void initIndicatorView(int size) {
        // Clearing first stops dots from piling up when subscribe runs again on a later resume.
        // For size 3 this adds one selected dot and then two unselected ones, each 20 by 20 pixels
        // with a 17-pixel gap on the right.
        xzPointLay.removeAllViews();
        ImageView pointImg;
        LinearLayout.LayoutParams params;
        for (int i = 0; i <size ; i++) {
            pointImg=new ImageView(this);
            if(i==0){
                pointImg.setImageResource(R.drawable.ic_select);
            }else {
                pointImg.setImageResource(R.drawable.ic_unselect);
            }
            params=new LinearLayout.LayoutParams(20,20);
            params.setMargins(0,0,17,0);
            pointImg.setLayoutParams(params);
            xzPointLay.addView(pointImg);
        }
    }

    @Override
    public void initViewPager(int[] images) {
        xzViewPager.setAdapter(new SamplePagerAdapter(this, images,
                new SamplePagerAdapter.OnClickLastImageViewListener() {
                    @Override
                    public void onClickLastImage() {
                        mPresenter.gotoNextActivity();
                    }
                }));
        // Starts from the first page, matching the first dot that initIndicatorView marks as
        // selected.
        xzViewPager.setCurrentItem(0);
    }

    @Override
    public void setIndicatorPoint(int position, boolean isSelect) {
        // position indexes the dot children, so it must be below the image count passed to
        // initIndicatorView.
        if(isSelect){
            ((ImageView)xzPointLay.getChildAt(position)).setImageResource(R.mipmap.point_red);
        }else {
            ((ImageView)xzPointLay.getChildAt(position)).setImageResource(R.mipmap.point_gray);
        }
    }

    @Override
    public void intentTo(Bundle dataBundle, SplashFilterType intentType) {
        LogUtils.i("intentTo","type: "+intentType);

        switch (intentType) {
            case INTENT_ADVERT:
                Intent intentAdvert = new Intent(GuideActivity.this, AdvertActivity.class);
                intentAdvert.putExtra(Constant.XZ_BUNDLE, dataBundle);
                startActivity(intentAdvert);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_keepstate);
                break;

            case INTENT_MAIN:
                Intent intentMain = new Intent(GuideActivity.this, MainActivity.class);
                startActivity(intentMain);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_keepstate);
                break;

            default:
                break;

        }
        // Finishes for every type, including an unmatched one, so the guide does not stay on the
        // back stack.
        finish();
    }
}
