/*
 * Lets swiping on a ViewPager be switched off from outside. While pagingEnabled is false, neither
 * touch method reaches ViewPager's own handling, so the pager neither intercepts nor drags, and
 * the touch is left to other views. Paging starts enabled in both constructors.
 */
package com.lorleza.wifiair.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * <p>为了能让ViewPager可以让外部控制滑动与否，重写onTouchEvent和onInterceptTouchEvent</p>
 *
 */
public class ViewPagerCompat extends ViewPager {
    private boolean pagingEnabled;

    public ViewPagerCompat(Context context) {
        super(context);
        pagingEnabled = true;
    }

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagingEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pagingEnabled && super.onInterceptTouchEvent(event)) {
            return true;
        }
        // Returning false here leaves the gesture to the child views.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled && super.onTouchEvent(event)) {
            return true;
        }
        return false;
    }

    /**
     * Takes effect from the next touch event; it does not change setCurrentItem, which is not
     * overridden here.
     */
    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

}
