/*
 * ViewPager whose touch handling can be switched off at runtime through a flag; while off it
 * neither intercepts nor handles touches and lets its parent intercept instead. Exceptions from
 * the base touch handling are caught and the event is reported as unhandled. Invisible children
 * are ignored when deciding whether a child can scroll horizontally.
 */
package com.quanetro.exchange.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * viewpager 
 */
public class MyViewPager extends ViewPager
{
    /**
     * 控制该控件touch相应事件
     */
    private boolean isTouchable = true;

    public MyViewPager(Context context)
    {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * 设置是否touchable
     * @param isTouchable
     */
    public void setIsTouchable(boolean isTouchable)
    {
       this.isTouchable = isTouchable;
    }
    
    public boolean isTouchable()
    {
       return this.isTouchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	// When touch is disabled the event is dropped unseen and reported as not consumed.
    	if (isTouchable) {
    		try {
    			return super.onTouchEvent(event);
    		} catch (Exception e) {
    			
    		}
		}
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
    	if (!isTouchable) {
			ViewParent parent = getParent();
			if (parent != null) {
				// Passing false re-allows the parent to intercept, so a scrolling parent can take
				// the gesture this pager skips.
				parent.requestDisallowInterceptTouchEvent(false);
			}
		} else {
			try {
	    		return super.onInterceptTouchEvent(event);
			} catch (Exception e) {
				return false;
			}
		}
        return false;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y)
    {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		
		// The base implementation recurses into children through this method, so the visibility
		// check applies at every level.
		return super.canScroll(v, checkV, dx, x, y);
    }
}
