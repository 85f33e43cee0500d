/*
 * Holds no view of its own: the host forwards its size and canvas. The host's DotView layout
 * attributes give the initial colour, radius, count and visibility, defaulting to red, 4 dp, 0 and
 * hidden.
 */
package com.belrimex.www.zww;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belrimex.www.R;

/**
 * Draws a count badge for a host view (see DotImageView): a filled circle at the top, centred on
 * half of the width the host reports, with the count in white ("99+" above 99). With no count it
 * is a plain dot. The host calls onSizeChanged and draw; every setter redraws the host.
 */
public class DotView implements IDot {
    private static final int MAX_COUNT = 99;

    private final View mHost;
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private int mTipsCount;
    private boolean mIsShow;
    /**
     * Set only by onSizeChanged; until the host forwards a size it is 0, which centres the badge
     * on the host's left edge.
     */
    private float mCenterX;

    public DotView(View host, Context context, AttributeSet attrs) {
        mHost = host;
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DotView);
        mDotPaint.setColor(a.getColor(R.styleable.DotView_dotColor, Color.RED));
        mRadius = a.getDimension(R.styleable.DotView_dotRadius, 4 * density);
        mTipsCount = a.getInt(R.styleable.DotView_dotTipsCount, 0);
        mIsShow = a.getBoolean(R.styleable.DotView_dotShow, false);
        a.recycle();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(10 * density);
    }

    public void onSizeChanged(int w, int h) {
        mCenterX = w / 2f;
    }

    public void draw(Canvas canvas) {
        if (!mIsShow) {
            return;
        }
        if (mTipsCount <= 0) {
            // A centre y equal to the radius puts the circle's top on the host's top edge.
            canvas.drawCircle(mCenterX, mRadius, mRadius, mDotPaint);
            return;
        }
        String text = mTipsCount > MAX_COUNT ? MAX_COUNT + "+" : String.valueOf(mTipsCount);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        // The radius fits the larger of text width and line height, plus half the base radius as
        // margin, and never goes below the base; e.g. base 8 px with text 20 px wide and 23 px
        // tall gives 23 / 2 + 4 = 15.5.
        float radius = Math.max(mRadius, Math.max(mTextPaint.measureText(text), textHeight) / 2f + mRadius / 2f);
        canvas.drawCircle(mCenterX, radius, radius, mDotPaint);
        // Ascent is negative, so subtracting half of ascent + descent lowers the baseline until
        // the glyphs are centred on the circle's centre.
        canvas.drawText(text, mCenterX, radius - (metrics.ascent + metrics.descent) / 2f, mTextPaint);
    }

    @Override
    public void setTipsCount(int tipsNumber) {
        // The count is stored unclamped; zero or negative values fall back to the plain dot.
        mTipsCount = tipsNumber;
        mHost.invalidate();
    }

    @Override
    public int getTipsCount() {
        return mTipsCount;
    }

    @Override
    public void setIsShow(boolean isShow) {
        mIsShow = isShow;
        mHost.invalidate();
    }

    @Override
    public void setColor(int color) {
        mDotPaint.setColor(color);
        mHost.invalidate();
    }
}
