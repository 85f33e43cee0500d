/*
 * Renders adapter items as a wheel by keeping the row views of the items in sight in a
 * LinearLayout that is never attached to a parent, and measuring, laying out and drawing it by
 * hand. A WheelScroller turns touches and animated scrolls into pixel steps passed to doScroll.
 * doScroll adds them to scrollingOffset and moves currentItem a row at a time, firing the change
 * listeners. When movement stops, onJustify scrolls the leftover offset back to zero so the
 * current row ends up centred. onDraw rebuilds the rows for getItemsRange, then translates the
 * canvas by the current row's position plus scrollingOffset.
 */
package com.belrimex.www.mypopupWindow.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrimex.www.mypopupWindow.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A vertical picker wheel. The adapter's item views for the rows in sight are kept in a detached
 * column (itemsLayout) that is drawn shifted so the current item sits in the middle between two
 * lines, with the rows above and below fading out. A drag moves the rows with the finger, a fling
 * keeps them going, and when the movement stops the wheel settles on the nearest item; a tap on a
 * row above or below scrolls to it.
 */
public class WheelView extends View {
    private static final int DEF_VISIBLE_ITEMS = 5;
    private static final int TAP_SCROLL_DURATION = 400;
    /**
     * Three stops fading from nearly opaque to faint white; the top and bottom bands dim the rows
     * toward the edges.
     */
    private static final int[] SHADOWS_COLORS = new int[]{0xEFFFFFFF, 0xCFFFFFFF, 0x3FFFFFFF};
    private static final int CENTER_LINE_COLOR = 0xFFDDDDDD;

    /**
     * Index into the adapter's items, kept below getItemsCount by setViewAdapter and
     * setCurrentItem.
     */
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * Row height in px, cached from the first built row; 0 means it is not known yet.
     * setViewAdapter resets it so a new adapter's rows are measured again.
     */
    private int itemHeight = 0;

    private WheelViewAdapter viewAdapter;

    private WheelScroller scroller;
    /**
     * True from the scroller's onStarted until onFinished; doScroll uses it to choose how to clamp
     * at the ends.
     */
    private boolean isScrollingPerformed;
    /** How far (px) the rows are shifted from where the current item is centred; positive is down. */
    private int scrollingOffset;

    /**
     * Created on first measure and never added to a parent, so this view measures, lays out and
     * draws it itself.
     */
    private LinearLayout itemsLayout;
    /** Index of the item that is itemsLayout's first child, and how many children it holds. */
    private int firstItem;
    /**
     * Together with firstItem, this lets buildItems skip the rebuild when the same rows are
     * already in place.
     */
    private int builtCount;
    /**
     * Views taken out of itemsLayout, handed back to the adapter as convertView for the next rows.
     */
    private final List<View> recycledItems = new LinkedList<View>();

    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;
    private Paint centerLinePaint;

    /**
     * The notify methods iterate over copies, so a listener may add or remove listeners during its
     * callback.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        super(context);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(context);
    }

    private void initData(Context context) {
        scroller = new WheelScroller(context, new WheelScroller.ScrollingListener() {
            @Override
            public void onStarted() {
                isScrollingPerformed = true;
                notifyScrollingListenersAboutStart();
            }

            @Override
            public void onScroll(int distance) {
                // After each step the offset is held within one wheel height either way, and the
                // scroller is stopped when that limit is reached. So even a strong fling past an
                // end pulls the rows at most one wheel height.
                doScroll(distance);
                int height = getHeight();
                if (scrollingOffset > height) {
                    scrollingOffset = height;
                    scroller.stopScrolling();
                } else if (scrollingOffset < -height) {
                    scrollingOffset = -height;
                    scroller.stopScrolling();
                }
            }

            @Override
            public void onFinished() {
                // The offset is zeroed in both branches, so the rows snap to centred even if no
                // start was seen.
                if (isScrollingPerformed) {
                    isScrollingPerformed = false;
                    scrollingOffset = 0;
                    notifyScrollingListenersAboutEnd();
                }
                scrollingOffset = 0;
                invalidate();
            }

            @Override
            public void onJustify() {
                // WheelScroller reports each frame as the negative of its progress, so scrolling
                // by scrollingOffset brings the offset back to 0. An offset of one pixel or less
                // is left for onFinished to clear.
                if (Math.abs(scrollingOffset) > WheelScroller.MIN_DELTA_FOR_SCROLLING) {
                    scroller.scroll(scrollingOffset, 0);
                }
            }
        });
        centerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerLinePaint.setColor(CENTER_LINE_COLOR);
        // The stroke is at least 1 px, and one density-independent pixel on denser screens.
        centerLinePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    /**
     * How many rows the wheel is tall when its height is not fixed by the layout.
     */
    public void setVisibleItems(int count) {
        // Zero, negative or unchanged counts are ignored; the count only matters when the layout
        // does not fix the height.
        if (count > 0 && count != visibleItems) {
            visibleItems = count;
            requestLayout();
            invalidate();
        }
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * Replaces the items. The rows made by the previous adapter are dropped; a current item past
     * the new end moves to the last item.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Rows made by the old adapter are discarded rather than recycled, since they came from
        // that adapter.
        recycledItems.clear();
        if (itemsLayout != null) {
            itemsLayout.removeAllViews();
        }
        builtCount = 0;
        itemHeight = 0;
        scrollingOffset = 0;
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // currentItem is clamped here without calling the change listeners: a wheel at index 11
        // given a 5-item adapter moves silently to index 4. The popups call setCurrentItem right
        // after to choose the item.
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
        } else if (count == 0) {
            currentItem = 0;
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Selects the item at index at once; an index outside the items is ignored. The change
     * listeners hear of a change.
     */
    public void setCurrentItem(int index) {
        if (!isValidItemIndex(index)) {
            return;
        }
        // Any drag offset is dropped, so the chosen item is drawn centred.
        scrollingOffset = 0;
        changeCurrentItem(index);
    }

    private void changeCurrentItem(int index) {
        // Listeners hear only of real changes; setting the same index again just redraws.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyScrollingListenersAboutStart() {
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingListenersAboutEnd() {
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    /**
     * Scrolls (animated) by itemsToScroll rows: positive goes to later items.
     */
    public void scroll(int itemsToScroll, int time) {
        // Before layout the height is 0, so nothing scrolls.
        int h = getItemHeight();
        if (h <= 0) {
            return;
        }
        // Subtracting the current offset makes the scroll end exactly on a row boundary even when
        // it starts mid-drag; doScroll then lands itemsToScroll items away.
        scroller.scroll(itemsToScroll * h - scrollingOffset, time);
    }

    private boolean isValidItemIndex(int index) {
        return viewAdapter != null && index >= 0 && index < viewAdapter.getItemsCount();
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * The rows move by delta px. Each whole row travelled makes the previous or next item
     * current (more than half a row rounds to it); past either end the rows may be pulled by up
     * to the wheel's height and spring back when justified.
     */
    private void doScroll(int delta) {
        // Take h = 40, currentItem 5 and offset 0. A delta of -70 gives an offset of -70, so steps
        // is -1 (Java division truncates toward zero), pos is 6 and fixPos is -30. That is more
        // than half a row, so while scrolling pos becomes 7 and steps -2. The offset left over is
        // -70 + 80 = 10, and item 7 is drawn 10 px low.
        int h = getItemHeight();
        int count = itemsCount();
        if (h <= 0 || count == 0) {
            return;
        }
        scrollingOffset += delta;

        int steps = scrollingOffset / h;
        int pos = currentItem - steps;
        int fixPos = scrollingOffset % h;
        // A remainder of up to half a row stays in the offset; a larger one counts as one more
        // row.
        if (Math.abs(fixPos) <= h / 2) {
            fixPos = 0;
        }
        if (isScrollingPerformed) {
            // Past the ends, steps is cut to the rows that exist, so the surplus stays in
            // scrollingOffset as the overscroll that onJustify later springs back.
            if (pos < 0) {
                steps = currentItem;
                pos = 0;
            } else if (pos >= count) {
                steps = currentItem - count + 1;
                pos = count - 1;
            } else if (pos > 0 && fixPos > 0) {
                pos--;
                steps++;
            } else if (pos < count - 1 && fixPos < 0) {
                pos++;
                steps--;
            }
        } else {
            // Outside a user scroll only pos is clamped, and steps keeps its full value.
            pos = Math.max(pos, 0);
            pos = Math.min(pos, count - 1);
        }

        // A change listener that calls setCurrentItem or setViewAdapter on this wheel resets
        // scrollingOffset to 0, so the remainder is rebuilt from this saved value.
        int offset = scrollingOffset;
        changeCurrentItem(pos);
        scrollingOffset = offset - steps * h;
        // An offset beyond the view height is folded into the span from one to two heights: with
        // height 200, an offset of 450 becomes 250.
        if (getHeight() > 0 && scrollingOffset > getHeight()) {
            scrollingOffset = scrollingOffset % getHeight() + getHeight();
        }
    }

    /**
     * While no row has been measured, this falls back to an even share of the view height, e.g.
     * 200 / 5 = 40, and to 0 before the first layout.
     */
    private int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        if (itemsLayout != null && itemsLayout.getChildCount() > 0) {
            int measured = itemsLayout.getChildAt(0).getMeasuredHeight();
            if (measured > 0) {
                itemHeight = measured;
                return itemHeight;
            }
        }
        return getHeight() / visibleItems;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Builds the visibleItems rows around the current item (currentItem - 2 to + 2 for 5), so
        // a row height exists for the desired height.
        int half = visibleItems / 2;
        buildItems(currentItem - half, currentItem + half);
        int width = calculateLayoutWidth(widthSize, widthMode);

        int height;
        // Under EXACTLY the given height is kept; otherwise the height is the row height ×
        // visibleItems plus padding, capped by an AT_MOST size.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = Math.max(getDesiredHeight(), getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    private int getDesiredHeight() {
        int h = itemHeight;
        if (h <= 0 && itemsLayout != null && itemsLayout.getChildCount() > 0) {
            h = itemsLayout.getChildAt(0).getMeasuredHeight();
        }
        return h * visibleItems + getPaddingTop() + getPaddingBottom();
    }

    /**
     * Measures the rows; returns the wheel's width for the given spec.
     */
    private int calculateLayoutWidth(int widthSize, int mode) {
        ensureItemsLayout();
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        // The first UNSPECIFIED pass finds the widest row; the second pass forces every row to the
        // final inner width.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = itemsLayout.getMeasuredWidth();
        if (mode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = Math.max(width + horizontalPadding, getSuggestedMinimumWidth());
            if (mode == MeasureSpec.AT_MOST && widthSize < width) {
                width = widthSize;
            }
        }
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - horizontalPadding), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return width;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The detached column has no parent to lay it out, so it is laid out here on every layout
        // pass.
        layoutItems(r - l);
    }

    private void layoutItems(int width) {
        if (itemsLayout != null) {
            int w = Math.max(0, width - getPaddingLeft() - getPaddingRight());
            // The column is placed at 0,0 with no padding; drawItems applies the left padding by
            // translating the canvas.
            itemsLayout.layout(0, 0, w, itemsLayout.getMeasuredHeight());
        }
    }

    private void ensureItemsLayout() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
            itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Puts the views of items first..last (cut to the items there are) in itemsLayout, reusing
     * the views it held. Returns whether the rows changed.
     */
    private boolean buildItems(int first, int last) {
        ensureItemsLayout();
        int count = itemsCount();
        first = Math.max(first, 0);
        last = Math.min(last, count - 1);
        int wanted = last >= first ? last - first + 1 : 0;
        // Same count, same first item and untouched children mean there is nothing to rebuild; an
        // empty range matches whatever firstItem holds.
        if (wanted == builtCount && (wanted == 0 || first == firstItem)
                && itemsLayout.getChildCount() == builtCount) {
            return false;
        }
        for (int i = itemsLayout.getChildCount() - 1; i >= 0; i--) {
            // All current children go to the recycle list before the rows are rebuilt in order.
            recycledItems.add(itemsLayout.getChildAt(i));
        }
        itemsLayout.removeAllViews();
        builtCount = 0;
        firstItem = first;
        for (int i = first; i <= last; i++) {
            View cached = recycledItems.isEmpty() ? null : recycledItems.remove(0);
            View view = viewAdapter.getItem(i, cached, itemsLayout);
            if (view == null) {
                // A null view ends the build early, and builtCount then counts only the rows
                // added.
                break;
            }
            // A reused or adapter-held view may still have a parent, and addView throws
            // IllegalStateException for a child that has one.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            itemsLayout.addView(view);
            builtCount++;
        }
        return true;
    }

    /**
     * The first and last item that can show with the current offset.
     */
    private int[] getItemsRange() {
        // Rows are added two at a time until they cover the height: with h = 40 and height 200 the
        // count goes 1, 3, 5, giving the range currentItem - 2 to + 2.
        int h = getItemHeight();
        if (h <= 0) {
            return new int[]{currentItem, currentItem};
        }
        int first = currentItem;
        int count = 1;
        while (count * h < getHeight()) {
            first--;
            count += 2;
        }
        // Any offset reveals one more row on the side it moves away from, above for a positive
        // offset, and each whole row of offset adds another. With offset 50 and h 40 that makes
        // two more rows above.
        if (scrollingOffset != 0) {
            if (scrollingOffset > 0) {
                first--;
            }
            count++;
            int emptyItems = scrollingOffset / h;
            first -= emptyItems;
            count += Math.abs(emptyItems);
        }
        return new int[]{first, first + count - 1};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rows and centre lines are drawn only when there are items; the shadows are always drawn.
        if (itemsCount() > 0) {
            updateView();
            drawItems(canvas);
            drawCenterLines(canvas);
        }
        drawShadows(canvas);
    }

    private void updateView() {
        int[] range = getItemsRange();
        boolean rebuilt = buildItems(range[0], range[1]);
        // The column is re-measured at the current width and laid out again when its rows were
        // rebuilt or one of them requested a layout.
        if (rebuilt || itemsLayout.isLayoutRequested()) {
            calculateLayoutWidth(getWidth(), MeasureSpec.EXACTLY);
            layoutItems(getWidth());
        }
    }

    private void drawItems(Canvas canvas) {
        int h = getItemHeight();
        canvas.save();
        canvas.clipRect(getPaddingLeft(), 0, getWidth() - getPaddingRight(), getHeight());
        // top is the column's y that lands at the view's top: the current row's y minus half the
        // spare height. With h = 40, height 200 and the current row two after firstItem, top = 80
        // - 80 = 0, so that row sits at 80..120, between the centre lines. scrollingOffset then
        // shifts everything down or up.
        int top = (currentItem - firstItem) * h + (h - getHeight()) / 2;
        canvas.translate(getPaddingLeft(), -top + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
    }

    private void drawCenterLines(Canvas canvas) {
        int h = getItemHeight();
        float center = getHeight() / 2f;
        float top = center - h / 2f;
        float bottom = center + h / 2f;
        canvas.drawLine(0, top, getWidth(), top, centerLinePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, centerLinePaint);
    }

    private void drawShadows(Canvas canvas) {
        if (topShadow == null) {
            topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
            bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
        }
        // Each band covers the space above or below the centre row.
        int shadowHeight = Math.max(0, (getHeight() - getItemHeight()) / 2);
        topShadow.setBounds(0, 0, getWidth(), shadowHeight);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
        bottomShadow.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on a disabled or empty wheel are consumed and ignored.
        if (!isEnabled() || itemsCount() == 0) {
            return true;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Keeps a scrolling parent from taking the drag away once the finger moves.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean wasScrolling = isScrollingPerformed;
        scroller.onTouchEvent(event);
        // A tap is an up event with no scroll before or after it, and its distance from the centre
        // is rounded to whole rows. With height 200 and h 40, a tap at y 150 gives 50 + 20 = 70,
        // one row later; a tap at y 110 gives 30, the centre row, and does nothing.
        if (action == MotionEvent.ACTION_UP && !wasScrolling && !isScrollingPerformed) {
            int h = getItemHeight();
            if (h > 0) {
                int distance = (int) event.getY() - getHeight() / 2;
                distance += distance > 0 ? h / 2 : -h / 2;
                int items = distance / h;
                if (items != 0 && isValidItemIndex(currentItem + items)) {
                    // performClick lets click listeners and accessibility hear the tap before the
                    // wheel scrolls to the row.
                    performClick();
                    scroll(items, TAP_SCROLL_DURATION);
                }
            }
        }
        return true;
    }
}
