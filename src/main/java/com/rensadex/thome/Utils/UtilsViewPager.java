/*
 * Both touch entry points check isCanScroll first, so one setScanScroll(false) call turns off
 * dragging on either path.
 */
package com.rensadex.thome.Utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off, so pages change only from code.
 */
public class UtilsViewPager extends ViewPager {
    private boolean isCanScroll = true;

    public UtilsViewPager(Context context) {
        super(context);
    }

    public UtilsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With the flag off, the event is reported unhandled and never reaches the ViewPager's
        // drag logic.
        return isCanScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves touches to the child pages, so their own clicks keep working
        // while paging is off.
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }
}
