/*
 * Opens the right screen when the service is started with push-message extras. The serializable
 * map under "ex" is read first. A non-empty orderId opens the order detail screen, after reporting
 * the message read if a rowId is also present. Any other case opens the main screen.
 */
package com.quanetro.exchange.business.message.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.quanetro.exchange.business.home.activity.MainActivity;
import com.quanetro.exchange.business.message.manager.ExPushManager;
import com.quanetro.exchange.business.ordercenter.activity.OrderDetailActivity;

import java.util.HashMap;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HashMap<String, String> extra = (HashMap<String, String>) intent.getSerializableExtra("ex");
        if (null != extra) {
            String orderId = extra.get("orderId");
            String rowId = extra.get("rowId");
            if (!TextUtils.isEmpty(orderId)) {
                if (!TextUtils.isEmpty(rowId)) {
                    //上报已读
                    ExPushManager.requestSetReadMsg(this, rowId);
                }
                Intent intent2 = new Intent(this, OrderDetailActivity.class);
                intent2.putExtra("orderId", orderId);
                // A service is not an activity context, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK; both main-screen launches below set the same flag.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
            } else {
                startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else {
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // Not restarted with a null intent once the system has stopped it.
        return START_NOT_STICKY;
    }
}
