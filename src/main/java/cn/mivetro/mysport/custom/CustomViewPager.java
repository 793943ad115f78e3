/*
 * A ViewPager whose swipe paging is off until setEnableScroll(true) is called. While it is off,
 * both touch handlers return false, so the pager neither takes touches from its children nor turns
 * pages on a swipe.
 */
package cn.mivetro.mysport.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可控制是否滑动的ViewPager（默认不可滑动）
 */

public class CustomViewPager extends ViewPager {

    /** 是否可以滑动 */
    private boolean enableScroll;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only touch input is blocked. Page changes made in code through ViewPager methods still
        // work.
        return isEnableScroll() ? super.onTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnableScroll() ? super.onInterceptTouchEvent(ev) : false;
    }

    public boolean isEnableScroll() {
        return enableScroll;
    }

    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }


}
