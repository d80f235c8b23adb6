package com.dorrolio.economics.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages vertically. Touch events reach the base class with x and y swapped, and a
 * page transformer turns the horizontal slide into a vertical one. Paging can be switched off so
 * that a page's own content takes the vertical swipes.
 */
public class VerticalViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new VerticalPageTransformer());
        // The horizontal edge glow would show on the wrong sides.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * While false the pager neither intercepts nor handles touches, so a section's web view can
     * scroll its own content.
     */
    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    /**
     * Swaps the event's x and y, scaled to the other axis, so a vertical move looks horizontal to
     * the base class. Calling it twice restores the event.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pagingEnabled) return false;

        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The children get the event in its own coordinates again.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pagingEnabled) return false;

        return super.onTouchEvent(swapXY(ev));
    }

    /**
     * Cancels the horizontal slide of the base class and moves the page along y instead. Pages
     * beyond the neighbours are hidden.
     */
    private static class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(@NonNull View page, float position) {
            if (position < -1 || position > 1) {
                page.setAlpha(0);
            } else {
                page.setAlpha(1);
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        }
    }
}
