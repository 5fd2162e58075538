/*
 * Shows a short toast through the application context, so the toast holds no reference to the
 * calling Activity.
 */
package com.quanetro.exchange.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class ToastUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
