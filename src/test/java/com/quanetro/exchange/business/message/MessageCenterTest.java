/*
 * Checks the message centre and the push flow end to end against the AppTestSupport server.
 * Helpers build the needed state: trade places a crossing sell and buy with a transaction password
 * so the user has its own traded order, unread asks the server for unread counts directly, and
 * lists and tabs read the three tab pages and their titles out of MessageActivity's views. Tests
 * either run logged out against the server's seeded messages, or log in and trade first. They then
 * compare what the screens, RedPointManager and notifications show with what unread reports.
 * tearDown logs out and resets the shared RedPointManager singleton.
 */
package com.quanetro.exchange.business.message;

import static com.quanetro.exchange.AppTestSupport.row;
import static com.quanetro.exchange.AppTestSupport.rows;
import static com.quanetro.exchange.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanetro.exchange.AppTestSupport;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.home.activity.MainActivity;
import com.quanetro.exchange.business.login.utils.LoginUtils;
import com.quanetro.exchange.business.message.activity.MessageActivity;
import com.quanetro.exchange.business.message.fragment.MessageListFragment;
import com.quanetro.exchange.business.message.manager.ExPushManager;
import com.quanetro.exchange.business.message.manager.RedPointManager;
import com.quanetro.exchange.business.message.model.UnreadModel;
import com.quanetro.exchange.business.message.service.PushService;
import com.quanetro.exchange.business.ordercenter.activity.OrderDetailActivity;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.quanetro.exchange.common.widget.xlistview.XListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * J34 message centre (tabs with red points, paging, read state, opening an order) and J35 push
 * notifications (server queue → push stand-in → notification → PushService).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    @After
    public void tearDown() {
        AppTestSupport.logout();
        RedPointManager.INSTANCE.update(null);
    }

    /** Gives the logged-in user at least one traded order of its own (and so a trade message). */
    private static void trade(String exCode) {
        // Both orders below pass this password as their last argument, so it is set first.
        AppTestSupport.setTransactionPassword("123456");
        AppTestSupport.bindMember(exCode);
        // A low sell and a high buy of one unit on the same code cross on price, which is how the
        // user ends up with its own traded order.
        AppTestSupport.order("sell", exCode, "0.01", "1", "123456");
        AppTestSupport.order("buy", exCode, "99.99", "1", "123456");
    }

    private static UnreadModel unread() {
        Map<String, String> p = new HashMap<>();
        p.put("lastQueryTime", "");
        // The Gson TypeToken subclass keeps the generic type JsonModel<UnreadModel>, which erasure
        // would otherwise lose, so getData comes back typed.
        JsonModel<UnreadModel> rsp = AppTestSupport.call(ServerUrl.GET_UNREAD_MSG_AMOUNT, p, false,
                new TypeToken<JsonModel<UnreadModel>>() {}.getType(), RequestMethod.GET);
        return rsp.getData();
    }

    /** The list of each tab, in tab order. */
    private static List<XListView> lists(MessageActivity activity) {
        List<XListView> lists = new ArrayList<>();
        // Only MessageListFragment entries are kept, in the order the fragment manager lists them,
        // and the tests take that as tab order.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageListFragment) {
                lists.add((XListView) f.getView().findViewById(R.id.lv_order_list));
            }
        }
        // One list per tab is required. Indices 0, 1 and 2 below mean the trade, activity and
        // system tabs.
        assertEquals(3, lists.size());
        return lists;
    }

    private static List<String> tabs(MessageActivity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.findViewById(R.id.tab_page_indicator), texts);
        return texts;
    }

    /**
     * Depth-first walk that adds the text of every TextView in child order. Each tab's label, with
     * any red-point mark appended, becomes one entry.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void loggedOutTheTradeTabStaysEmptyAndTheSystemTabPagesToItsEnd() {
        // Only the server is needed here; nobody is logged in.
        AppTestSupport.server();
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        List<XListView> lists = lists(activity);
        // Waits until the activity and system tabs each have at least two rows, so the checks
        // below see loaded data.
        AppTestSupport.waitFor(() -> rows(lists.get(1)) >= 2 && rows(lists.get(2)) >= 2);
        assertEquals("[交易, 活动, 系统]", tabs(activity).toString());
        // With no login, the trade tab has no rows.
        assertEquals(0, rows(lists.get(0)));

        XListView system = lists.get(2);
        assertEquals(2, rows(system));
        // Newest first: the maintenance notice (05-25) before the welcome (05-18).
        assertEquals("系统维护通知", text(row(system, 0), R.id.tv_messageListItem_title));
        assertEquals("2024-05-25 18:00:00", text(row(system, 0), R.id.tv_messageListItem_time));
        // The first system row shows no red point.
        assertEquals(View.GONE, row(system, 0).findViewById(R.id.iv_messageListItem_redPoint).getVisibility());
        // XListView wraps its adapter in a HeaderViewListAdapter. The last position is the footer,
        // and clicking it asks for the next page.
        HeaderViewListAdapter wrapped = (HeaderViewListAdapter) system.getAdapter();
        TextView footer = (TextView) wrapped.getView(wrapped.getCount() - 1, null, system);
        footer.performClick();
        // With only two system messages the next page is empty, so the footer shows its end text
        // and the row count stays at 2.
        AppTestSupport.waitFor(() -> "没有更多了".equals(footer.getText().toString()));
        assertEquals(2, rows(system));
    }

    @Test
    public void leavingBeforeTheServersRefusalArrivesIsQuiet() {
        // A session the server has ended: the trade tab's request is refused, after the screen has
        // closed (the stand-in answers once its lock is free).
        LoginUtils.LoginSuccess(RuntimeEnvironment.getApplication(), "expired", AppTestSupport.newPhone());
        synchronized (AppTestSupport.server()) {
            Robolectric.buildActivity(MessageActivity.class).setup().pause().stop().destroy();
        }
        // The refusal arrives now, with no screen to tell it on.
        long end = System.currentTimeMillis() + 1000;
        // Waiting one wall-clock second lets the late refusal be handled. The test passes if
        // nothing throws in that time.
        AppTestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void aSidewaysDragOnAPageTurnsToTheNextTab() {
        AppTestSupport.server();
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // A page with nothing on it that takes the touch: the pager gets the gesture.
        lists(activity).get(0).setVisibility(View.GONE);
        // getLocationInWindow gives the pager's top, so y is its vertical middle and every event
        // lands inside the pager.
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        int y = at[1] + pager.getHeight() / 2;
        View window = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Down at x=300, then five moves of 50 pixels left, 10 ms apart (250, 200, 150, 100, 50),
        // then up at 50: a 250-pixel leftward drag in 60 ms.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int i = 1; i <= 5; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 300 - 50 * i, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, y, 0));
        // Page 1 is the activity tab, the one after trade.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void tradeMessageShowsUnreadOnItsTabAndOpensTheOrderMarkedRead() {
        AppTestSupport.registerAndLogin("abc123");
        trade("FFC4");
        // This is the server's unread trade count before anything marks a message read. Every
        // later count is compared with it.
        int before = unread().getTradeMsg();
        assertTrue(before > 0);
        // The main screen fetches the unread counts (the seeded rows are unread too); the tabs show red points.
        Robolectric.buildActivity(MainActivity.class).setup();
        // When the trade count matches the server's, the fetch has landed, before MessageActivity
        // reads RedPointManager for its tab labels.
        AppTestSupport.waitFor(() -> RedPointManager.INSTANCE.getTradeMsg() == before);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertEquals("[交易 ●, 活动 ●, 系统 ●]", tabs(activity).toString());

        XListView trade = lists(activity).get(0);
        // Row 0 must also be an item view with a title before its texts are read.
        AppTestSupport.waitFor(() -> rows(trade) == before && row(trade, 0).findViewById(R.id.tv_messageListItem_title) != null);
        View first = row(trade, 0);
        // A trade message title is either the bought or the sold variant, since either side of the
        // crossing trade can produce it.
        assertTrue(text(first, R.id.tv_messageListItem_title).matches("积分(买入|卖出)成交"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_messageListItem_redPoint).getVisibility());
        // One click starts OrderDetailActivity and hides the row's red point. The order id in the
        // intent also appears in the item's content.
        first.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(text(first, R.id.tv_messageListItem_content).contains("订单号" + detail.getStringExtra("orderId")));
        assertEquals(View.GONE, row(trade, 0).findViewById(R.id.iv_messageListItem_redPoint).getVisibility());
        // The read mark reaches the server asynchronously, so the count is polled until it has
        // dropped by exactly one.
        AppTestSupport.waitFor(() -> unread().getTradeMsg() == before - 1);
    }

    @Test
    public void tradePushBecomesANotificationWhoseTapMarksReadAndOpensTheOrder() {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.registerAndLogin("abc123");
        // As after registration and login: the server learns this install's push id.
        ExPushManager.uploadPushId(app);
        trade("FFC001");
        int before = unread().getTradeMsg();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waiting for any posted notification shows that the push for the trade has reached
        // NotificationManager.
        AppTestSupport.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());

        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(shadowOf(n).getContentTitle().toString().matches("积分(买入|卖出)成交"));
        assertTrue(shadowOf(n).getContentText().toString().startsWith("您的"));
        // FLAG_AUTO_CANCEL makes the notification go away when tapped.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The tap intent targets PushService and carries the push's data as a serializable map
        // under INTENT_EXTRA_EX; orderId and rowId are read from it.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushService.class.getName(), tap.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Map<String, String> ex = (Map<String, String>) tap.getSerializableExtra(ExPushManager.INTENT_EXTRA_EX);

        // Once done, the service is not brought back by the system with no message.
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(PushService.class, tap).create().get()
                .onStartCommand(tap, 0, 1));
        // Starting the service with the tap intent opens OrderDetailActivity for the map's
        // orderId. FLAG_ACTIVITY_NEW_TASK is required because an activity started from a service
        // has no task to join.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ex.get("orderId"), detail.getStringExtra("orderId"));
        assertTrue((detail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The tap also marks the message read on the server, so the unread trade count drops by
        // one.
        AppTestSupport.waitFor(() -> unread().getTradeMsg() == before - 1);

        // A push without an order opens the main screen.
        HashMap<String, String> plain = new HashMap<>();
        // Copying only rowId gives a map with no orderId.
        plain.put("rowId", ex.get("rowId"));
        Robolectric.buildService(PushService.class,
                new Intent(app, PushService.class).putExtra(ExPushManager.INTENT_EXTRA_EX, plain)).create().startCommand(0, 2);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
