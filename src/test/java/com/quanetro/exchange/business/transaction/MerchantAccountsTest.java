/*
 * Exercises the merchant member-account screens under Robolectric against the shared test server
 * reached through AppTestSupport. The first test binds one account for a fresh user and checks
 * three things: the management list shows exactly that row, its bind button starts the binding
 * list, and a pause/resume after logout empties the list. The second test goes from the
 * unbound-account list to the authorisation web page. It first meets the set-password redirect,
 * then a page opened without the merchant extra, then feeds callback URLs to the page's
 * WebViewClient until one uid binds. The two private helpers unwrap the XListView's header adapter
 * and find a row by its shown name.
 */
package com.quanetro.exchange.business.transaction;

import static com.quanetro.exchange.AppTestSupport.text;
import static com.quanetro.exchange.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.quanetro.exchange.AppTestSupport;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.security.activity.SetTransactionPasswordActivity;
import com.quanetro.exchange.business.transaction.activity.BindMerchantListActivity;
import com.quanetro.exchange.business.transaction.activity.BindMerchantWebViewActivity;
import com.quanetro.exchange.business.transaction.activity.ManagerMerchantListActivity;
import com.quanetro.exchange.common.widget.xlistview.XListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * J12 (manage bound member accounts, binds one of FFC8) and J13 (bind a member account of FFC9
 * through the list and the authorisation page; the transaction password and address checks).
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantAccountsTest {

    /**
     * Runs after every test, passing or failing, so the next test starts with no logged-in user.
     */
    @After
    public void tearDown() {
        AppTestSupport.logout();
    }

    @Test
    public void managerListShowsBoundAccountsAndLeadsToBinding() {
        // Each test registers its own user, so the bindings it makes start from none.
        AppTestSupport.registerAndLogin("abc12345");
        AppTestSupport.bindMember("FFC8");
        ActivityController<ManagerMerchantListActivity> controller =
                Robolectric.buildActivity(ManagerMerchantListActivity.class).setup();
        ManagerMerchantListActivity a = controller.get();
        assertEquals("商家会员账号管理", a.getTitleBar().getTitle().toString());
        XListView lv = a.findViewById(R.id.lv_transaction_merchantList);
        // The wrapped adapter is captured once and read again after reloads, so later counts
        // reflect whatever the activity puts into this same adapter.
        ListAdapter rows = rows(lv);
        // The bound account's row, as on the trading hall (MallFragmentTest).
        waitFor(() -> rows.getCount() == 1);

        // clickStarts returns the class name of the activity that tapping the view starts.
        assertEquals(BindMerchantListActivity.class.getName(),
                AppTestSupport.clickStarts(a, a.findViewById(R.id.btn_transaction_bindMerchant)));
        AppTestSupport.logout();
        // The count is asserted straight after resume, with no waitFor, so the emptied list must
        // already be in place when resume returns.
        controller.pause().resume();
        assertEquals(0, rows.getCount());
    }

    @Test
    public void bindingGoesThroughTheAuthorisationPage() {
        AppTestSupport.registerAndLogin("abc12345");
        ActivityController<BindMerchantListActivity> list = Robolectric.buildActivity(BindMerchantListActivity.class)
                .setup();
        assertEquals("选择商家会员账号", list.get().getTitleBar().getTitle().toString());
        XListView lv = list.get().findViewById(R.id.lv_transaction_unBindMerchantList);
        ListAdapter rows = rows(lv);
        // A fresh user sees twelve unbound merchants; the exact number depends on the server's
        // merchant data.
        waitFor(() -> rows.getCount() == 12);
        // The row is found by its shown name rather than by position, so the server's ordering
        // does not matter; the row view is built through getView and its bind text is tapped.
        rows.getView(indexOf(lv, "优品商城积分"), null, lv).findViewById(R.id.tv_transaction_unBindMerchantList_bind).performClick();
        Intent open = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(BindMerchantWebViewActivity.class.getName(), open.getComponent().getClassName());
        // The merchant code travels to the web page in the exCode extra.
        assertEquals("FFC9", open.getStringExtra("exCode"));

        // No transaction password yet: set one first, this page closes.
        BindMerchantWebViewActivity page = Robolectric.buildActivity(BindMerchantWebViewActivity.class, open).setup()
                .get();
        // With no transaction password the page does not load; it starts the set-password screen
        // with showPrompt true, pageStatus 1 and actionType 10, and finishes itself.
        Intent set = shadowOf(page).getNextStartedActivity();
        assertEquals(SetTransactionPasswordActivity.class.getName(), set.getComponent().getClassName());
        assertTrue(set.getBooleanExtra("showPrompt", false));
        assertEquals(1, set.getIntExtra("pageStatus", -1));
        assertEquals(10, set.getIntExtra("actionType", -1));
        assertTrue(page.isFinishing());

        AppTestSupport.setTransactionPassword("369258");
        // Built without the list's intent, so no exCode reaches the page and it only shows the
        // error toast checked below.
        Robolectric.buildActivity(BindMerchantWebViewActivity.class).setup();
        assertEquals("绑定地址异常", ShadowToast.getTextOfLatestToast());

        BindMerchantWebViewActivity auth = Robolectric.buildActivity(BindMerchantWebViewActivity.class, open).setup()
                .get();
        assertEquals("授权绑定", auth.getTitleBar().getTitle().toString());
        WebView web = auth.findViewById(R.id.webView_common);
        // The server base URL is read from the exchange.server system property, the same value the
        // page uses to build its URLs.
        String base = System.getProperty("exchange.server");
        assertEquals(base + "/web/authorization?backUrl=" + base + "/web/authorization_back&excode=FFC9",
                shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The back path on another host, or without uid, binds nothing; an unknown uid is refused.
        client.shouldOverrideUrlLoading(web, "http://example.invalid/web/authorization_back?uid=60110001");
        client.shouldOverrideUrlLoading(web, base + "/web/authorization_back?uid=");
        client.shouldOverrideUrlLoading(web, base + "/web/authorization_back?uid=00000000");
        // Waiting on the unknown-uid toast confirms the page handled the calls, and the page must
        // still be open afterwards.
        waitFor(() -> "商家会员账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auth.isFinishing());
        // Tests share the server: the first member account nobody has bound yet.
        for (String uid : new String[] {"60110001", "60110002"}) {
            // Cleared first so the wait below sees this uid's reply, not the previous one.
            ShadowToast.reset();
            client.shouldOverrideUrlLoading(web, base + "/web/authorization_back?uid=" + uid);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // Only a successful bind finishes the page; a refusal leaves it open and must carry
            // the already-bound toast.
            if (auth.isFinishing()) {
                break;
            }
            assertEquals("该会员账号已被其他用户绑定", ShadowToast.getTextOfLatestToast());
        }
        // If both uids were already taken, the last toast is still the refusal and this assertion
        // fails.
        assertEquals("积分绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());

        // Reloading the list drops the newly bound merchant, taking it from twelve rows to eleven.
        list.pause().resume();
        waitFor(() -> rows.getCount() == 11);
        assertEquals(-1, indexOf(lv, "优品商城积分"));
    }

    /**
     * XListView hands back a HeaderViewListAdapter; the wrapped adapter counts only data rows,
     * without header or footer views.
     */
    private static ListAdapter rows(XListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Linear scan that builds each row view with no convertView and compares its name text;
     * returns -1 when no row matches, which the last check of the binding test relies on.
     */
    private static int indexOf(XListView list, String name) {
        ListAdapter rows = rows(list);
        for (int i = 0; i < rows.getCount(); i++) {
            if (name.equals(text(rows.getView(i, null, list), R.id.tv_transaction_unBindMerchantList_name))) {
                return i;
            }
        }
        return -1;
    }

}
