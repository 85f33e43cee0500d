package com.belrimex.www.actpreviewimage;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.www.R;
import com.bumptech.glide.Glide;

/**
 * Full-screen pictures: the URLs in the "data" extra, opened at "currentIndex", swiped between; a tap
 * closes it.
 */
public class PreviewActivity extends AppCompatActivity {

    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_CURRENT_INDEX = "currentIndex";

    private String[] urls;
    private ViewPager pager;
    private TextView indexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        pager = findViewById(R.id.preview_pager);
        indexView = findViewById(R.id.preview_index);
        TextView emptyView = findViewById(R.id.preview_empty);

        urls = getIntent().getStringArrayExtra(EXTRA_DATA);
        if (urls == null || urls.length == 0) {
            pager.setVisibility(View.GONE);
            indexView.setVisibility(View.GONE);
            emptyView.setText(R.string.preview_data_error);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return;
        }

        int current = getIntent().getIntExtra(EXTRA_CURRENT_INDEX, 0);
        if (current < 0 || current >= urls.length) {
            current = 0;
        }
        pager.setAdapter(new PicturePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        pager.setCurrentItem(current, false);
        showIndex(current);
    }

    /** The picture in front, counted from 0. */
    public int getCurrentIndex() {
        return pager.getCurrentItem();
    }

    private void showIndex(int position) {
        indexView.setText(getString(R.string.im_preview_index, position + 1, urls.length));
    }

    private class PicturePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setContentDescription(urls[position]);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            Glide.with(PreviewActivity.this).load(urls[position]).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
