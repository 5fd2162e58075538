/*
 * Reads the screen size, converts dp and sp to pixels, and looks up the status bar height.
 */
package com.quanetro.exchange.common.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕尺寸与单位换算
 */
public class ScreenUtil {

    /** 屏幕宽度（像素） */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度（像素） */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** dp 转像素，不需要 Context（静态初始化中也可用） */
    public static int dipToPixel(float dip) {
        // Uses the system display metrics and adds 0.5 to round to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, truncated to 28.
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** sp 转像素 */
    public static int sp2px(float sp) {
        // scaledDensity includes the user's font scale, so the result follows the system text
        // size.
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** 状态栏高度（像素），取不到时为 0 */
    public static int getStatusHeight(Context context) {
        Resources resources = context.getResources();
        // The platform dimension is looked up by name; an id of 0 means it was not found.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
