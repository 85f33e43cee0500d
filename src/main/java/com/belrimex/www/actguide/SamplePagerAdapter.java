/*
 * Supplies a ViewPager with one full-size, center-cropped ImageView per image resource id, loading
 * each image through Glide. Only the last page is clickable, and a tap on it reports to the
 * listener given at construction. Views are created and removed on demand as the pager moves
 * between pages.
 */
package com.belrimex.www.actguide;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Random;

public class SamplePagerAdapter extends PagerAdapter {
    private int[] imageResIds;
    private Context context;
    private int mSize;
    private final Random random = new Random();
    interface OnClickLastImageViewListener{
        void onClickLastImage();
    }
    OnClickLastImageViewListener lastImageViewListener;

    /**
     * This constructor leaves imageResIds, context and the listener null, so instantiateItem would throw;
     * only getCount works.
     */
    public SamplePagerAdapter(int count) {
        mSize = count;
    }

    public SamplePagerAdapter(Context context, int[] imageResIds,OnClickLastImageViewListener listener) {

        this.imageResIds = imageResIds;
        this.context = context;
        lastImageViewListener=listener;
        // getCount returns this fixed value, which also decides which page counts as the last one.
        mSize = imageResIds.length;
    }

    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Each call makes a new view. The id at this position is boxed to Integer so Glide loads
        // it as a resource id.
        ImageView photoView = new ImageView(context);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        //使用Glide加载图片
        Glide
                .with(context)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .load(Integer.valueOf(imageResIds[position]))
                .into(photoView);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // With three images only position 2 gets a click listener, and earlier pages ignore taps.
        if(position==(getCount()-1)) {
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lastImageViewListener.onClickLastImage();
                }
            });
        }
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view added in instantiateItem so the pager does not keep off-screen pages
        // attached.
        container.removeView((View) object);
    }
}
