/*
 * Drives the order-center screens end to end under Robolectric. Each test registers a fresh trader
 * and places orders through AppTestSupport. It then opens OrderCenterActivity, OrderDetailActivity
 * or OrderCancelListActivity and checks list rows, detail fields and dialogs against what the
 * server returns. Helpers flatten a list row or a detail screen into one space-joined string, so a
 * single assertEquals covers side, status and figures. A cancel goes either through the UI
 * (confirmation dialog, then a started ScoreTransactionSuccessActivity) or straight to
 * ServerUrl.ORDER_CANCEL, and reserved balances are read back from the server to prove that a
 * cancel released them.
 */
package com.quanetro.exchange.business.ordercenter;

import static com.quanetro.exchange.AppTestSupport.row;
import static com.quanetro.exchange.AppTestSupport.rows;
import static com.quanetro.exchange.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanetro.exchange.AppTestSupport;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.home.request.model.AssetsCommonModel;
import com.quanetro.exchange.business.ordercenter.activity.OrderCancelListActivity;
import com.quanetro.exchange.business.ordercenter.activity.OrderCenterActivity;
import com.quanetro.exchange.business.ordercenter.activity.OrderDetailActivity;
import com.quanetro.exchange.business.ordercenter.fragment.OrderListFragment;
import com.quanetro.exchange.business.transaction.activity.ScoreTransactionSuccessActivity;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * J18 (query my orders by tab, with paging), J19 (order detail) and J20 (cancelling a pending
 * order from the cancel list and from the detail), against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderCenterTest {

    /**
     * Transaction PIN set by trader() and passed to every order call, so each test's orders are
     * authorised by the user it registered.
     */
    private static final String PIN = "135790";

    /**
     * Runs after every test, so the next test's registerAndLogin starts without the previous
     * user's session.
     */
    @After
    public void tearDown() {
        AppTestSupport.logout();
    }

    /** A new user with a bound member account of the merchant and a transaction password. */
    private static void trader(String exCode) {
        // Order matters here: the user is logged in first, then the merchant's member account is
        // bound, then the PIN is set that the later order calls pass.
        AppTestSupport.registerAndLogin("abc123");
        AppTestSupport.bindMember(exCode);
        AppTestSupport.setTransactionPassword(PIN);
    }

    /**
     * On OrderCenterActivity each tab's list lives in its own OrderListFragment inside the
     * ViewPager, so the fragment for the tab is fetched through the pager's adapter and its list
     * is read. Any other host, such as OrderCancelListActivity, holds the list directly, and tab
     * is ignored.
     */
    private static ListView list(Activity host, int tab) {
        if (host instanceof OrderCenterActivity) {
            ViewPager vp = host.findViewById(R.id.view_pager);
            return ((OrderListFragment) vp.getAdapter().instantiateItem(vp, tab)).getView().findViewById(R.id.lv_order_list);
        }
        return host.findViewById(R.id.lv_order_list);
    }

    /** The row's side, status, quantity, traded size and price. */
    private static String describe(View row) {
        // For example, a pending buy of 1 at 0.01 with nothing traded reads "买 待成交 1 0 0.01".
        return text(row, R.id.tv_orderListItem_action) + " " + text(row, R.id.tv_orderListItem_type) + " "
                + text(row, R.id.tv_orderListItem_number) + " " + text(row, R.id.tv_orderListItem_deal_number) + " "
                + text(row, R.id.tv_orderListItem_price);
    }

    /**
     * Cancels through the API without touching the UI, to set up a cancelled order or to cancel
     * one behind an open screen's back. The tests pass side "0" for their buy orders and the full
     * order quantity as amount. assertTrue fails the test outright if the server refuses.
     */
    private static void cancel(String orderId, String side, String exCode, int amount) {
        Map<String, String> p = new HashMap<>();
        p.put("orderId", orderId);
        p.put("orderSide", side);
        p.put("exCode", exCode);
        p.put("amount", String.valueOf(amount));
        assertTrue(AppTestSupport.call(ServerUrl.ORDER_CANCEL, p, true, new TypeToken<JsonModel<Object>>() {}.getType(),
                RequestMethod.POST).isSuccess());
    }

    /**
     * exCode is sent only when given: ASSETS_DAIBI is called with null and needs no merchant,
     * while ASSET_MERCHANT_SCORE_DETAIL is called per merchant. Callers compare
     * getReservedBalance() as a string, so its formatting ("1.50", "6") is part of what is
     * checked.
     */
    private static AssetsCommonModel balance(ServerUrl url, String exCode) {
        Map<String, String> p = new HashMap<>();
        if (exCode != null) {
            p.put("exCode", exCode);
        }
        return AppTestSupport.<AssetsCommonModel>call(url, p, true,
                new TypeToken<JsonModel<AssetsCommonModel>>() {}.getType(), RequestMethod.GET).getData();
    }

    /** Confirms the 确认要取消订单吗? dialog. */
    private static void confirmCancelDialog() {
        // Takes the latest dialog, so it must be called right after the tap that opens the
        // confirmation, before any other dialog appears.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("确认要取消订单吗?", text(d, R.id.tv_dialog_twoButton_title));
        d.findViewById(R.id.tv_dialog_twoButton_confirm).performClick();
    }

    /** Waits for the cancel's success screen (actionType 2) started for the order; returns how it was started. */
    private static ShadowActivity.IntentForResult cancelDone(Activity from, String orderId) {
        // The success screen starts only after the cancel request answers, hence the wait. peek
        // leaves the intent queued; the following get removes it, so a later check sees only newer
        // starts.
        AppTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult done = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(ScoreTransactionSuccessActivity.class.getName(), done.intent.getComponent().getClassName());
        // The -1 default makes a missing actionType extra fail rather than match.
        assertEquals(2, done.intent.getIntExtra("actionType", -1));
        assertEquals(orderId, done.intent.getStringExtra("orderId"));
        return done;
    }

    @Test
    public void tabsShowTheOrdersOfTheirKindAndPageThroughThem() {
        trader("FFCA");
        ActivityController<OrderCenterActivity> controller = Robolectric.buildActivity(OrderCenterActivity.class).setup();
        OrderCenterActivity before = controller.get();
        assertEquals("查询交易", before.getTitleBar().getTitle().toString());
        // The screen opens on the pending tab, not on tab 0.
        assertEquals(OrderCenterActivity.ORDER_WAIT, ((ViewPager) before.findViewById(R.id.view_pager)).getCurrentItem());
        String[] empty = {"您当前还没有订单", "您当前还没有待成交的订单", "您当前还没有已完成的订单", "您当前还没有全部撤单的订单"};
        // Tabs are, in order, all, pending, finished and fully cancelled, as their empty messages
        // show. An empty tab holds exactly one placeholder row carrying tv_des, hence the wait for
        // one row.
        for (int tab = 0; tab < 4; tab++) {
            ListView lv = list(before, tab);
            AppTestSupport.waitFor(() -> rows(lv) == 1);
            assertEquals(empty[tab], text(row(lv, 0), R.id.tv_des));
        }

        // One traded pair, one cancelled order and 21 pending ones: shown on resume, and paged.
        AppTestSupport.order("sell", "FFCA", "99.99", "5", PIN);
        AppTestSupport.order("buy", "FFCA", "99.99", "5", PIN);
        cancel(AppTestSupport.order("buy", "FFCA", "0.02", "2", PIN), "0", "FFCA", 2);
        String newest = null;
        // newest keeps the last order's id. Lists show newest first, which is why it is the id the
        // first pending row opens later on.
        for (int i = 0; i < 21; i++) {
            newest = AppTestSupport.order("buy", "FFCA", "0.01", "1", PIN);
        }
        // Pausing and resuming makes the already open screen reload its lists.
        controller.pause().resume();
        // A page holds 20 rows, so 21 pending orders show 20 until the next page loads.
        AppTestSupport.waitFor(() -> rows(list(before, 1)) == 20);
        // A second, fresh screen is opened so that all four tabs load with the full set of orders.
        // Tab 0 holds 24 orders, so it too stops at 20. The finished tab shows the traded pair,
        // and the cancelled tab's row 0 must be an order row rather than the placeholder.
        ActivityController<OrderCenterActivity> again = Robolectric.buildActivity(OrderCenterActivity.class).setup();
        OrderCenterActivity a = again.get();
        ListView pending = list(a, 1);
        AppTestSupport.waitFor(() -> rows(pending) == 20 && rows(list(a, 0)) == 20 && rows(list(a, 2)) == 2
                && row(list(a, 3), 0).findViewById(R.id.tv_orderListItem_type) != null);
        View first = row(pending, 0);
        assertEquals("买 待成交 1 0 0.01", describe(first));
        assertTrue(text(first, R.id.tv_orderListItem_time).startsWith("发布时间:20"));
        assertEquals(a.getResources().getColor(R.color.text_red_order),
                ((TextView) first.findViewById(R.id.tv_orderListItem_action)).getCurrentTextColor());
        assertEquals(View.VISIBLE, first.findViewById(R.id.llyt_orderListItem_cancelOrder).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.iv_orderListItem_watermark).getVisibility());
        // The footer loads the next page.
        TextView footer = (TextView) ((HeaderViewListAdapter) pending.getAdapter())
                .getView(pending.getAdapter().getCount() - 1, null, pending);
        footer.performClick();
        AppTestSupport.waitFor(() -> rows(pending) == 21);
        // Back on the list, it starts again from the first page.
        again.pause().resume();
        AppTestSupport.waitFor(() -> rows(pending) == 20 && "点击或上拉加载更多".equals(footer.getText().toString()));
        // A next page lost to the network comes with the next pull-up.
        String server = System.getProperty("exchange.server");
        // Nothing listens on loopback port 1, so this page request fails. The footer must return
        // to its idle text with no new rows. The finally block restores the server so the retry
        // and the rest of the test reach it.
        System.setProperty("exchange.server", "http://127.0.0.1:1");
        try {
            footer.performClick();
            AppTestSupport.waitFor(() -> "点击或上拉加载更多".equals(footer.getText().toString()));
        } finally {
            System.setProperty("exchange.server", server);
        }
        footer.performClick();
        AppTestSupport.waitFor(() -> rows(pending) == 21);

        ListView finished = list(a, 2);
        // The buy comes first because it was placed after the sell. Both read quantity 5 and
        // traded 5.
        assertEquals("买 全部成交 5 5 99.99", describe(row(finished, 0)));
        View sold = row(finished, 1);
        assertEquals("卖 全部成交 5 5 99.99", describe(sold));
        // Sells are coloured green where buys are red; finished rows hide the cancel button and
        // show the watermark.
        assertEquals(a.getResources().getColor(R.color.text_green_order),
                ((TextView) sold.findViewById(R.id.tv_orderListItem_action)).getCurrentTextColor());
        assertEquals(View.GONE, sold.findViewById(R.id.llyt_orderListItem_cancelOrder).getVisibility());
        assertEquals(View.VISIBLE, sold.findViewById(R.id.iv_orderListItem_watermark).getVisibility());
        assertEquals(1, rows(list(a, 3)));
        assertEquals("买 全部撤单 2 0 0.02", describe(row(list(a, 3), 0)));

        // A row opens its detail.
        pending.performItemClick(row(pending, 0), 1, 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest, detail.getStringExtra("orderId"));

        // The server's refusal is told.
        AppTestSupport.logout();
        controller.pause().resume();
        AppTestSupport.waitFor(() -> "未登录或登录已过期".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailShowsTheSectionsOfTheStatusAndCancelsTheRest() {
        trader("FFC5");
        // 4 of the sell's 10 trade against the buy at 99.98, leaving 6 on the sell. The deal total
        // 399.92 is 4 × 99.98.
        String sell = AppTestSupport.order("sell", "FFC5", "99.98", "10", PIN);
        String buy = AppTestSupport.order("buy", "FFC5", "99.98", "4", PIN);
        Activity d = open(sell);
        assertEquals("订单详情", ((OrderDetailActivity) d).getTitleBar().getTitle().toString());
        assertEquals("卖出 待成交 4 399.92 10 99.98 " + sell + " 撤单前有效 99.98代币/积分", describe(d));
        assertEquals(View.VISIBLE, d.findViewById(R.id.llyt_orderDetail_dealInfo).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.llyt_orderDetail_cancelInfo).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.tv_orderDetail_waterMark).getVisibility());
        assertTrue(text(d, R.id.tv_orderDetail_dealInfo_time).startsWith("20"));

        // Cancelling the 6 left releases them on the server.
        assertEquals("6", balance(ServerUrl.ASSET_MERCHANT_SCORE_DETAIL, "FFC5").getReservedBalance());
        d.findViewById(R.id.btn_orderDetail_cancelOrder).performClick();
        confirmCancelDialog();
        // Cancelling from the detail screen starts the success screen with request code 3002; the
        // cancel list's path leaves the code unchecked.
        assertEquals(3002, cancelDone(d, sell).requestCode);
        assertEquals("0", balance(ServerUrl.ASSET_MERCHANT_SCORE_DETAIL, "FFC5").getReservedBalance());

        Activity cancelled = open(sell);
        // After the cancel, the status reads partly traded (部分成交) rather than cancelled. The
        // cancel section shows the 6 released and a manual cancel by the user, and the cancel
        // button gives way to the watermark.
        assertEquals("卖出 部分成交 4 399.92 10 99.98 " + sell + " 撤单前有效 99.98代币/积分", describe(cancelled));
        assertEquals(View.VISIBLE, cancelled.findViewById(R.id.llyt_orderDetail_dealInfo).getVisibility());
        assertEquals(View.VISIBLE, cancelled.findViewById(R.id.llyt_orderDetail_cancelInfo).getVisibility());
        assertEquals("6", text(cancelled, R.id.tv_orderDetail_cancelInfo_number));
        assertEquals("用户手动撤单", text(cancelled, R.id.tv_orderDetail_cancelInfo_mode));
        assertEquals(View.GONE, cancelled.findViewById(R.id.btn_orderDetail_cancelOrder).getVisibility());
        assertEquals(View.VISIBLE, cancelled.findViewById(R.id.tv_orderDetail_waterMark).getVisibility());

        // The buy was fully filled by the sell, so it has deal info but no cancel section and no
        // cancel button.
        Activity bought = open(buy);
        assertEquals("买入 全部成交 4 399.92 4 99.98 " + buy + " 撤单前有效 99.98代币/积分", describe(bought));
        assertEquals(View.VISIBLE, bought.findViewById(R.id.llyt_orderDetail_dealInfo).getVisibility());
        assertEquals(View.GONE, bought.findViewById(R.id.llyt_orderDetail_cancelInfo).getVisibility());
        assertEquals(View.GONE, bought.findViewById(R.id.btn_orderDetail_cancelOrder).getVisibility());
    }

    /**
     * Waits until the detail container becomes visible, so the fields read by describe(Activity)
     * are filled before any assertion.
     */
    private static Activity open(String orderId) {
        Activity d = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", orderId))
                .setup().get();
        AppTestSupport.waitFor(() -> d.findViewById(R.id.llyt_orderDetail).getVisibility() == View.VISIBLE);
        return d;
    }

    /**
     * Joins nine detail fields with single spaces, adding no space before the first. The fields
     * are side, status, traded quantity, deal total, order quantity, price, order id, validity and
     * deal price.
     */
    private static String describe(Activity d) {
        StringBuilder b = new StringBuilder();
        for (int id : new int[] {R.id.tv_orderDetail_orderAction, R.id.tv_orderDetail_orderStatus,
                R.id.tv_orderDetail_dealNumber, R.id.tv_orderDetail_dealTotalPrice, R.id.tv_orderDetail_number,
                R.id.tv_orderDetail_price, R.id.tv_orderDetail_orderId, R.id.tv_orderDetail_effectiveTime,
                R.id.tv_orderDetail_dealInfo_price}) {
            b.append(b.length() == 0 ? "" : " ").append(text(d, id));
        }
        return b.toString();
    }

    @Test
    public void cancelListCancelsAPendingOrderAndTellsWhenItIsNoLongerPending() {
        trader("FFC3");
        // Reserved tokens are 30 × 0.05 = 1.50 plus 50 × 0.04 = 2.00, giving 3.50.
        String first = AppTestSupport.order("buy", "FFC3", "0.05", "30", PIN);
        String second = AppTestSupport.order("buy", "FFC3", "0.04", "50", PIN);
        assertEquals("3.50", balance(ServerUrl.ASSETS_DAIBI, null).getReservedBalance());
        ActivityController<OrderCancelListActivity> controller = Robolectric.buildActivity(OrderCancelListActivity.class)
                .setup();
        OrderCancelListActivity a = controller.get();
        assertEquals("可撤销订单", a.getTitleBar().getTitle().toString());
        // The cancel list holds its ListView directly, so the tab argument has no effect here.
        ListView lv = list(a, 1);
        AppTestSupport.waitFor(() -> rows(lv) == 2);

        // The newest (second) is cancelled on the server: its 2.00 reserved tokens are released.
        row(lv, 0).findViewById(R.id.tv_orderListItem_cancelOrder).performClick();
        confirmCancelDialog();
        cancelDone(a, second);
        assertEquals("1.50", balance(ServerUrl.ASSETS_DAIBI, null).getReservedBalance());

        // Cancelled elsewhere meanwhile: the server's refusal is told.
        cancel(first, "0", "FFC3", 30);
        row(lv, 1).findViewById(R.id.tv_orderListItem_cancelOrder).performClick();
        confirmCancelDialog();
        AppTestSupport.waitFor(() -> "该订单已成交或已撤销".equals(ShadowToast.getTextOfLatestToast()));
        // Reloading on resume finds nothing cancellable and shows the single placeholder row.
        controller.pause().resume();
        AppTestSupport.waitFor(() -> rows(lv) == 1 && text(row(lv, 0), R.id.tv_des).equals("您当前还没有可撤销的订单"));
    }
}
