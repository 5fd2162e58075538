/*
 * Builds a ledger with known entries through AppTestSupport, then opens AssetsDetailActivity and
 * reads its XListView through the HeaderViewListAdapter. In the wrapping adapter the balance
 * header sits at position 1 and the load-more footer at the last position. The wrapped adapter
 * holds only ledger rows, so the counts 20 and 22 are rows alone. The first account posts a sell
 * order; the second account buys and stays logged in while the screen runs.
 */
package com.quanetro.exchange.business.transaction;

import static com.quanetro.exchange.AppTestSupport.text;
import static com.quanetro.exchange.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quanetro.exchange.AppTestSupport;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.transaction.activity.AssetsDetailActivity;
import com.quanetro.exchange.common.widget.xlistview.XListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * J11: the token ledger with its balances and paging. Binds both member accounts of FFC6; the
 * buyer's 21 purchases of 1 point at 0.30 give 22 ledger rows over more than one second.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetsDetailTest {

    /**
     * EX is the code passed to bindMember and order; PIN is the transaction password both accounts
     * set.
     */
    private static final String EX = "FFC6";
    private static final String PIN = "147258";

    @After
    public void tearDown() {
        AppTestSupport.logout();
    }

    @Test
    public void ledgerShowsBalancesAndPagesToTheEnd() throws InterruptedException {
        AppTestSupport.registerAndLogin("abc12345");
        AppTestSupport.setTransactionPassword(PIN);
        AppTestSupport.bindMember(EX);
        // The first account's sell of 30 at 0.30 gives the buyer's 1-point orders a counterpart.
        AppTestSupport.order("sell", EX, "0.30", "30", PIN);
        AppTestSupport.logout();
        AppTestSupport.registerAndLogin("abc12345");
        AppTestSupport.setTransactionPassword(PIN);
        AppTestSupport.bindMember(EX);
        for (int i = 0; i < 21; i++) {
            // With i == 18, the first 18 purchases run before the pause and the last 3 after it.
            if (i == 18) {
                Thread.sleep(1100);
            }
            AppTestSupport.order("buy", EX, "0.30", "1", PIN);
        }

        // The extras give the screen starting balances; the header ends at 9993.70 and 0.00, not
        // at these values.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssetsDetailActivity.class)
                .putExtra("enable", "9990").putExtra("forzen", "3");
        ActivityController<AssetsDetailActivity> controller = Robolectric.buildActivity(AssetsDetailActivity.class, intent).setup();
        AssetsDetailActivity a = controller.get();
        assertEquals("代币明细", a.getTitleBar().getTitle().toString());
        XListView list = a.findViewById(R.id.lv_transaction_assetsDaiBiDetail_list);
        HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
        // Position 1 of the wrapping adapter is the balance header view.
        View header = all.getView(1, null, list);

        ListAdapter rows = all.getWrappedAdapter();
        // Polls until the first page of 20 rows and the balance have both arrived: 9993.70 =
        // 10000.00 gift − 21 × 0.30.
        waitFor(() -> rows.getCount() == 20 && "9993.70".equals(text(header, R.id.tv_transaction_assets_daibi_enable)));
        assertEquals("0.00", text(header, R.id.tv_transaction_assets_daibi_frozen));
        assertEquals("9993.70", text(a, R.id.tv_transaction_assets_daibi_enable_for_top));
        // Row 0 is the newest entry, a 1-point purchase that cost 0.30.
        View first = rows.getView(0, null, list);
        assertEquals("买入速达快递积分 1分", text(first, R.id.tv_transaction_assetsDaibiDetailSingle_description));
        assertEquals("-0.30", text(first, R.id.tv_transaction_assetsDaibiDetailSingle_Amount));

        // Clicking the footer loads the next page, taking the rows from 20 to 22. The oldest
        // entry, the 10000 gift, lands at index 21.
        TextView footer = (TextView) all.getView(all.getCount() - 1, null, list);
        footer.performClick();
        waitFor(() -> rows.getCount() == 22);
        View last = rows.getView(21, null, list);
        assertEquals("新用户赠送代币", text(last, R.id.tv_transaction_assetsDaibiDetailSingle_description));
        assertEquals("+10000.00", text(last, R.id.tv_transaction_assetsDaibiDetailSingle_Amount));
        assertEquals("没有更多了", footer.getText().toString());

        // Back on the screen, the ledger starts again from its first page.
        controller.pause().resume();
        // The wait covers both the row count and the footer text, since the reload arrives
        // asynchronously.
        waitFor(() -> rows.getCount() == 20 && "点击或上拉加载更多".equals(footer.getText().toString()));
        assertEquals("买入速达快递积分 1分", text(rows.getView(0, null, list), R.id.tv_transaction_assetsDaibiDetailSingle_description));
    }

}
