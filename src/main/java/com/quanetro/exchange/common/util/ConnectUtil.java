/*
 * Reports whether the system currently has an active network that is connected.
 */
package com.quanetro.exchange.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class ConnectUtil {

    /** 当前有已连接的网络时返回 true */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A connected network does not mean the server can be reached.
        return info != null && info.isConnected();
    }
}
