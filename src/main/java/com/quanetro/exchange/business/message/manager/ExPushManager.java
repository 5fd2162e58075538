/*
 * Static helpers for the push channel. showNotification posts a local notification; tapping it
 * starts PushService with the extension map. uploadPushId sends the device's push id to the
 * server. requestSetReadMsg marks one message as read on the server. Both requests ignore their
 * result, because their success and failure handlers are empty.
 */
package com.quanetro.exchange.business.message.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.message.service.PushService;
import com.quanetro.exchange.business.ordercenter.request.model.OrderListModel;
import com.quanetro.exchange.common.remote.HttpError;
import com.quanetro.exchange.common.remote.HttpHandler;
import com.quanetro.exchange.common.remote.RequestClient;
import com.quanetro.exchange.common.remote.RequestHelper;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.model.BaseModel;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.google.gson.reflect.TypeToken;
import com.mrocker.push.PushManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ExPushManager {

    /**
     * The receiver reads its map under the same "ex" key.
     */
    public static final String INTENT_EXTRA_EX = "ex";

    /**
     * 显示本地通知
     */
    public static void showNotification(Context context, String title, String content, HashMap<String, String> extentionMap) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, PushService.class);
        intent.putExtra(INTENT_EXTRA_EX, extentionMap);
        // The request code comes from the current time cut down to an int, so each notification
        // gets its own PendingIntent instead of overwriting the extras of an earlier one.
        // FLAG_ONE_SHOT lets the intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);
        // With auto-cancel the notification is removed when tapped; only the default sound is
        // used.
        Notification mNotification = new NotificationCompat.Builder(context).setTicker(title)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent).build();
        // Reflection looks for an extraNotification field on the notification and sets its message
        // count to 1. Where that field or method does not exist, the exception is caught and
        // printed, and the notification is still posted.
        try {
            Field field = mNotification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(mNotification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The id also comes from the current time, so each call adds a separate notification. Two
        // calls in the same millisecond share an id, and the later one replaces the earlier.
        mNotificationManager.notify((int) System.currentTimeMillis(), mNotification);
    }

    /**
     * 上传pushID
     */
    public static void uploadPushId(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        // The device's push id from the push library is sent as the token.
        map.put("token", PushManager.getPushId(context));
        map.put("token_type", "android"); //token类型
        RequestHelper.getRequestSign(map);

        RequestClient.request(context, ServerUrl.UPLOAD_PUSH_ID.getUrl(), map, new HttpHandler<JsonModel<BaseModel>>() {

            @Override
            public void onSuccess(JsonModel<BaseModel> rsp) {
            }

            @Override
            public void onFailure(HttpError errCode, String json) {
            }
        }, new TypeToken<JsonModel<BaseModel>>() {
        }.getType(), RequestMethod.POST);
    }

    /**
     * 调用已读接口
     * 需要：消息id。
     */
    public static void requestSetReadMsg(Context context, String msgId) {
        Map<String, String> map = new HashMap<String, String>();
        // The message id is sent as rowId; this corresponds to MessageModel.getRowId.
        map.put("rowId", msgId);
        RequestClient.request(context, ServerUrl.SET_READ_MSG.getUrl(), map, new HttpHandler<JsonModel<BaseModel>>() {
            @Override
            public void onSuccess(JsonModel<BaseModel> rsp) {
            }

            @Override
            public void onFailure(HttpError errCode, String json) {
            }
        }, new TypeToken<JsonModel<OrderListModel>>() {
        }.getType(), RequestMethod.POST);
    }

}
