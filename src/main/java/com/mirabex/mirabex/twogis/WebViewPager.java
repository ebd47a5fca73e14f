/*
 * A ViewPager whose swiping can be switched off. While paging is disabled, both touch hooks return
 * false, so the pager neither intercepts nor consumes touches and child views get them. Errors
 * thrown by the pager's own touch handling are logged and treated as unhandled.
 */
package com.mirabex.mirabex.twogis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.common.AppLogger;

public class WebViewPager extends ViewPager {

    /**
     * Starts enabled; only setPagingEnabled changes it, and the change applies from the next touch
     * event.
     */
    private boolean pagingEnabled = true;

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            if (this.pagingEnabled) return super.onInterceptTouchEvent(event);
        } catch (Throwable e)   {
            AppLogger.logError("WebViewPager", e);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (this.pagingEnabled)  return super.onTouchEvent(event);
        } catch (Throwable e)   {
            AppLogger.logError("WebViewPager", e);
        }
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

}
