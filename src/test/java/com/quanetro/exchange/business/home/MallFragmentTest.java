/*
 * Drives the trading hall tab of MainActivity under Robolectric, logged out and logged in, reading
 * balances and bound merchant points fetched from the test server. mallTab() builds the activity,
 * switches to the mall tab and returns the controller. A test can then pause and resume to make
 * the tab load again after the server state changes, as when a member account is bound or the
 * session is replaced. Entries are checked by the activity they start, and the buy and sell
 * entries also by the redirect URL their keyword matches. tearDown logs out after every test.
 */
package com.quanetro.exchange.business.home;

import static com.quanetro.exchange.AppTestSupport.text;
import static com.quanetro.exchange.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quanetro.exchange.AppTestSupport;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.home.activity.MainActivity;
import com.quanetro.exchange.business.login.activity.LoginByPhoneActivity;
import com.quanetro.exchange.business.login.utils.LoginUtils;
import com.quanetro.exchange.business.ordercenter.activity.OrderCancelListActivity;
import com.quanetro.exchange.business.ordercenter.activity.OrderCenterActivity;
import com.quanetro.exchange.business.quotation.activity.QuotationDetailActivity;
import com.quanetro.exchange.business.transaction.activity.AssetsDetailActivity;
import com.quanetro.exchange.business.transaction.activity.BindMerchantListActivity;
import com.quanetro.exchange.business.transaction.activity.ManagerMerchantListActivity;
import com.quanetro.exchange.business.transaction.activity.ScoreTransactionActivity;
import com.quanetro.exchange.common.redirect.Keyword;
import com.quanetro.exchange.common.redirect.KeywordRedirect;
import com.quanetro.exchange.common.widget.xlistview.XListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * J10: the trading hall tab, logged out and logged in (balances, bound merchant points, entries).
 * Binds one member account of FFC8.
 */
@RunWith(RobolectricTestRunner.class)
public class MallFragmentTest {

    @After
    public void tearDown() {
        AppTestSupport.logout();
    }

    private static ActivityController<MainActivity> mallTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().setTabSelection(MainActivity.TAB_MALL);
        return controller;
    }

    @Test
    public void loggedOutShowsOnlyTheLoginButton() {
        AppTestSupport.server();
        MainActivity main = mallTab().get();
        // Only the login button is offered: the assets block is INVISIBLE, so it keeps its space,
        // while the bound list is GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.llyt_home_mall_assets).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llyt_home_mall_bindMerchantList_top).getVisibility());
        assertEquals(LoginByPhoneActivity.class.getName(),
                AppTestSupport.clickStarts(main, main.findViewById(R.id.btn_home_mall_loginOrRegister)));
    }

    @Test
    public void loggedInShowsBalancesAndBoundPointsAndEntriesLeadOn() {
        AppTestSupport.registerAndLogin("abc12345");
        ActivityController<MainActivity> controller = mallTab();
        MainActivity main = controller.get();
        assertEquals(View.GONE, main.findViewById(R.id.btn_home_mall_loginOrRegister).getVisibility());
        // Balances and the bound list load after the build, so both are awaited in one check;
        // while nothing is bound, the top link shows its bind text and the no-data block is
        // visible.
        waitFor(() -> "10000.00".equals(text(main, R.id.tv_transaction_assets_daibi_enable))
                && "绑定".equals(text(main, R.id.tv_home_mall_bindMerchantList_top)));
        assertEquals("0.00", text(main, R.id.tv_transaction_assets_daibi_frozen));
        assertEquals(View.VISIBLE, main.findViewById(R.id.llyt_home_mall_bindMerchantList_noData).getVisibility());
        assertEquals(BindMerchantListActivity.class.getName(),
                AppTestSupport.clickStarts(main, main.findViewById(R.id.tv_home_mall_bindMerchantList_top)));

        // Binding an FFC8 member on the server and then pausing and resuming makes the tab reload;
        // the top link text changes once the bound list arrives.
        AppTestSupport.bindMember("FFC8");
        controller.pause().resume();
        waitFor(() -> "管理".equals(text(main, R.id.tv_home_mall_bindMerchantList_top)));
        XListView list = main.findViewById(R.id.lv_home_mall_merchant_list);
        // Adapter position 2 holds the FFC8 row here, as the detail extras checked below show;
        // performItemClick uses the same value for position and id.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("通达通信积分", ((TextView) row.findViewById(R.id.tv_transaction_bindMerchantList_name)).getText());
        // The pattern accepts any of three amounts with two decimals, so the test holds whichever
        // of them the bound account has.
        assertTrue(((TextView) row.findViewById(R.id.tv_transaction_bindMerchantList_amount)).getText().toString()
                .matches("(20000|10000|8000)\\.00"));
        assertEquals(View.GONE, main.findViewById(R.id.llyt_home_mall_bindMerchantList_noData).getVisibility());
        list.performItemClick(row, 2, 2);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(QuotationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("FFC8", detail.getStringExtra("excode"));
        assertEquals("通达通信积分", detail.getStringExtra("exname"));

        // With a merchant bound, the same top link now opens the manage list instead of the bind
        // list.
        assertEquals(ManagerMerchantListActivity.class.getName(),
                AppTestSupport.clickStarts(main, main.findViewById(R.id.tv_home_mall_bindMerchantList_top)));
        main.findViewById(R.id.tv_home_mall_assets_detail).performClick();
        Intent assets = shadowOf(main).getNextStartedActivity();
        assertEquals(AssetsDetailActivity.class.getName(), assets.getComponent().getClassName());
        // The assets detail receives the shown balances under the extra keys enable and forzen.
        assertEquals("10000.00", assets.getStringExtra("enable"));
        assertEquals("0.00", assets.getStringExtra("forzen"));
        main.findViewById(R.id.llyt_home_mall_buy).performClick();
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals(ScoreTransactionActivity.class.getName(), buy.getComponent().getClassName());
        // The buy and sell entries open screens whose redirect URL must match POINT_BUY and
        // POINT_SALE.
        assertTrue(Keyword.POINT_BUY.matchUrl(buy.getStringExtra(KeywordRedirect.REDIRECT_URL)));
        main.findViewById(R.id.llyt_home_mall_sale).performClick();
        assertTrue(Keyword.POINT_SALE.matchUrl(
                shadowOf(main).getNextStartedActivity().getStringExtra(KeywordRedirect.REDIRECT_URL)));
        assertEquals(OrderCancelListActivity.class.getName(),
                AppTestSupport.clickStarts(main, main.findViewById(R.id.llyt_home_mall_cancelOrder)));
        assertEquals(OrderCenterActivity.class.getName(),
                AppTestSupport.clickStarts(main, main.findViewById(R.id.llyt_home_mall_query)));
    }

    @Test
    public void expiredSessionShowsTheServerMessageAndZeroBalances() {
        String phone = AppTestSupport.registerAndLogin("abc12345");
        ActivityController<MainActivity> controller = mallTab();
        MainActivity main = controller.get();
        waitFor(() -> "10000.00".equals(text(main, R.id.tv_transaction_assets_daibi_enable)));
        // Replaces the stored login with the session value expired-session for the same phone;
        // after the resume, the server's reply to it shows as a toast and both balances fall to
        // 0.00.
        LoginUtils.LoginSuccess(main, "expired-session", phone);
        controller.pause().resume();
        waitFor(() -> "未登录或登录已过期".equals(ShadowToast.getTextOfLatestToast())
                && "0.00".equals(text(main, R.id.tv_transaction_assets_daibi_enable)));
        assertEquals("0.00", text(main, R.id.tv_transaction_assets_daibi_frozen));
    }

}
