/*
 * Receives push broadcasts and sends each to a handler chosen by its intent action. Each handler
 * reads the intent extras and only writes them to the debug log: the title, the content and a
 * serialized map under "ex", or the token.
 */
package com.quanetro.exchange.business.message.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class MyPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any action other than the three compared here matches no branch and is ignored.
        if (action.equals("android.mpushservice.action.media.SILENT")) {
            onMessage(intent);
        }
        //Token信息
        else if (action.equals("android.mpushservice.action.media.TOKEN")) {
            onToken(intent);
        }
        //通知栏被点击
        else if (action.equals("android.mpushservice.action.media.CLICK")) {
            onClick(intent);
        }
    }

    /**
     * 消息透传
     */
    public void onMessage(Intent intent){
        String title = intent.getStringExtra( "title" );
        String content = intent.getStringExtra( "content" );
        // The map is read under "ex", the same key that ExPushManager.INTENT_EXTRA_EX puts on the
        // intents it builds.
        Map<String, String> extentionMap = (Map<String, String>) intent.getSerializableExtra( "ex" );
        Log.d("Receiver=onMessage==>>", "title: " + title + " content: " + content + " ex: " + extentionMap.toString());
    }

    /**
     * token
     */
    public void onToken(Intent intent){
        // The push token is only logged here; nothing in this method stores it or sends it to the
        // server.
        String mpush_token = intent.getStringExtra( "mpush_token" );
        Log.d("Receiver=onToken==>>", "token: " + mpush_token);
    }

    /**
     * 通知栏被点击事件
     */
    public void onClick(Intent intent){
        String title = intent.getStringExtra( "title" );
        String content = intent.getStringExtra( "content" );
        // The raw Map cast reads the same "ex" extra as onMessage.
        Map<String, String> extentionMap = (Map) intent.getSerializableExtra( "ex" );
        Log.d("Receiver=onClick==>>", "title: " + title + " content: " + content + " ex: " + extentionMap.toString());
    }
}
