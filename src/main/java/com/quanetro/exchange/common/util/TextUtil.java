/*
 * Loads three fonts from the application's assets on first use and caches each one in a static
 * field. Each setter and getter pair shares one cache field, so whichever is called first creates
 * the Typeface and the other reuses it. The first call for each font needs
 * MyApplication.getInstance() to return a live instance, because its assets are read through it.
 */
package com.quanetro.exchange.common.util;

import android.graphics.Typeface;
import android.widget.TextView;

import com.quanetro.exchange.MyApplication;

/**
 *
 * <b>File name</b>： TextUtil.java <br>
 * <b>Description</b>：字体一些工具方法<br>
 *
 */
public class TextUtil {

    /**
     * These stay null until the first request for their font; after that, every caller gets the
     * same Typeface object.
     */
    static Typeface iconfont;//字体：iconfont
    static Typeface dinpro_medium;//字体：dinpro_medium
    static Typeface dinpro_regular;//字体：dinpro_regular

    /**
     * 为TextView 设置Iconfont字体
     * @param textView TextView
     */
    public static void setExTypeFace(TextView textView) {
        // Font loading happens here only on the first call; later calls skip the asset read.
        if (iconfont == null) {
            iconfont = Typeface.createFromAsset(MyApplication.getInstance().getAssets(),"fonts/iconfont.ttf");
        }
        textView.setTypeface(iconfont);
    }

    /**
     * 获取iconfont字体
     * @return 字体
     */
    public static Typeface getIconTypeFace() {
        if (iconfont == null) {
            iconfont = Typeface.createFromAsset(MyApplication.getInstance().getAssets(),"fonts/iconfont.ttf");
        }
        return iconfont;
    }

    /**
     * 为TextView 设置DINPro_medium字体
     * @param textView TextView
     */
    public static void setTypeFaceDinproMedium(TextView textView) {
        // Uses the same cache as getTypefaceDinproMedium, so the OTF asset is loaded by whichever
        // of the two is called first.
        if (dinpro_medium == null) {
            dinpro_medium = Typeface.createFromAsset(MyApplication.getInstance().getAssets(),"fonts/DINPro-Medium.otf");
        }
        textView.setTypeface(dinpro_medium);
    }

    /**
     * 获取DINPro_medium字体
     * @return 字体
     */
    public static Typeface getTypefaceDinproMedium() {
        if (dinpro_medium == null) {
            dinpro_medium = Typeface.createFromAsset(MyApplication.getInstance().getAssets(),"fonts/DINPro-Medium.otf");
        }

        return dinpro_medium;
    }

    /**
     * 为TextView 设置DINPro_regular字体
     * @param textView TextView
     */
    public static void setTypeFaceDinproRegular(TextView textView) {
        // Uses the same cache as getTypefaceDinproRegular, so the OTF asset is loaded by whichever
        // of the two is called first.
        if (dinpro_regular == null) {
            dinpro_regular = Typeface.createFromAsset(MyApplication.getInstance().getAssets(),"fonts/DINPro-Regular.otf");
        }
        textView.setTypeface(dinpro_regular);
    }

    /**
     * 获取DINPro_regular字体
     * @return 字体
     */
    public static Typeface getTypefaceDinproRegular() {
        if (dinpro_regular == null) {
            dinpro_regular = Typeface.createFromAsset(MyApplication.getInstance().getAssets(),"fonts/DINPro-Regular.otf");
        }
        return dinpro_regular;
    }

}
