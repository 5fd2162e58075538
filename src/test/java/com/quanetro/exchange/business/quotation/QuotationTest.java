/*
 * Checks MainActivity's quote table and QuotationDetailActivity against a small market that
 * makeMarket builds, plus QuotationListView scrolling, QuotationHelper formatting and
 * QuotationTrendView drawing on their own. Table contents are read back by drawing views onto a
 * Robolectric ShadowCanvas and collecting the drawn texts in order, four per row in the grid.
 * Sorting, popups and sideways scrolling are driven with clicks and synthetic MotionEvents. Static
 * seller fields carry the market's seller session from set-up into the detail test, where
 * switching to it exercises the bound-member path.
 */
package com.quanetro.exchange.business.quotation;

import static com.quanetro.exchange.AppTestSupport.text;
import static com.quanetro.exchange.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanetro.exchange.AppTestSupport;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.home.activity.MainActivity;
import com.quanetro.exchange.business.home.fragment.QuotationFragment;
import com.quanetro.exchange.business.login.utils.LoginUtils;
import com.quanetro.exchange.business.quotation.activity.QuotationDetailActivity;
import com.quanetro.exchange.business.quotation.helper.QuotationHelper;
import com.quanetro.exchange.business.quotation.manager.QuotationTrendManager;
import com.quanetro.exchange.business.quotation.request.model.QuotationItemModel;
import com.quanetro.exchange.business.quotation.request.model.QuotationTrendItem;
import com.quanetro.exchange.business.quotation.request.model.QuotationTrendModel;
import com.quanetro.exchange.business.quotation.view.QuotationLeftView;
import com.quanetro.exchange.business.quotation.view.QuotationListView;
import com.quanetro.exchange.business.quotation.view.QuotationTrendView;
import com.quanetro.exchange.business.quotation.view.TextCell;
import com.quanetro.exchange.business.transaction.activity.BindMerchantWebViewActivity;
import com.quanetro.exchange.business.transaction.activity.ScoreTransactionActivity;
import com.quanetro.exchange.common.redirect.Keyword;
import com.quanetro.exchange.common.redirect.KeywordRedirect;
import com.quanetro.exchange.common.widget.loading.LoadingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * J8 (market quotes table: figures, sort header, hint popup, tap to detail) and J9 (detail of one
 * point type: header, 5-level book, trend, texts, buy/sell to bind or trade). Set-up makes a market
 * in FFC7 (reference price 0.95): asks 100 at 1.14 and 50 at 1.30, a bid of 20 at 1.05, and a trade
 * of 30 at 1.14.
 */
@RunWith(RobolectricTestRunner.class)
public class QuotationTest {

    /**
     * Merchant code used for the market; NAME is its display name as the table and detail title
     * show it.
     */
    private static final String EX = "FFC7";
    private static final String NAME = "美味餐饮积分";
    private static final String PIN = "258036";
    /**
     * Kept static so they survive between test methods; sellerToken doubles as the flag that the
     * market already exists.
     */
    private static String sellerPhone;
    private static String sellerToken;

    @Before
    public void makeMarket() {
        // Skips rebuilding when sellerToken is already set, so repeated runs do not stack more
        // orders on the book and change the figures the tests expect.
        if (sellerToken != null) {
            return;
        }
        sellerPhone = AppTestSupport.registerAndLogin("abc12345");
        AppTestSupport.setTransactionPassword(PIN);
        AppTestSupport.bindMember(EX);
        // The seller places asks of 100 at 1.14 and 50 at 1.30, and its session is saved before
        // logging out.
        AppTestSupport.order("sell", EX, "1.14", "100", PIN);
        AppTestSupport.order("sell", EX, "1.30", "50", PIN);
        sellerToken = UserSession.INSTANCE.getToken();
        AppTestSupport.logout();
        AppTestSupport.registerAndLogin("abc12345");
        AppTestSupport.setTransactionPassword(PIN);
        AppTestSupport.bindMember(EX);
        // A second user buys 30 at 1.14, trading against the ask and leaving 70 there, and bids 20
        // at 1.05, below any ask, so it rests. Against the reference price 0.95 this gives a
        // change of 0.19, or 20.00%, and a turnover of 30 × 1.14 = 34.20.
        AppTestSupport.order("buy", EX, "1.14", "30", PIN);
        AppTestSupport.order("buy", EX, "1.05", "20", PIN);
        AppTestSupport.logout();
    }

    @After
    public void tearDown() {
        AppTestSupport.logout();
    }

    @Test
    public void quoteTableSortsByTappedHeaderShowsHintAndOpensDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setTabSelection(MainActivity.TAB_QUOTATION);
        QuotationLeftView left = main.findViewById(R.id.qt_left);
        QuotationListView grid = main.findViewById(R.id.qt_list);
        // The first poll comes from the timer, 2 s after resume.
        waitFor(() -> names(left).contains(NAME));
        int row = names(left).indexOf(NAME);
        // The row's four cells are price, change %, turnover and volume.
        assertEquals("[1.14, 20.00%, 34.20, 30]", grid(grid).subList(4 * row, 4 * row + 4).toString());
        // Before any tap, the table is ordered by change % descending.
        assertTrue(sorted(grid, 1, false));

        TextView increase = main.findViewById(R.id.tv_increase);
        TextView money = main.findViewById(R.id.tv_trans_money);
        // The header text gains a trailing glyph that changes with the sort direction. Tapping the
        // same header again flips the direction; tapping another header resets the first one's
        // glyph.
        increase.performClick();
        assertEquals("涨幅\ue60d", increase.getText().toString());
        waitFor(() -> sorted(grid, 1, true));
        money.performClick();
        assertEquals("涨幅\ue60e", increase.getText().toString());
        assertEquals("成交金额\ue60c", money.getText().toString());
        // The negated check makes sure the grid has really redrawn in the new order, not just that
        // it happens to satisfy both orders.
        waitFor(() -> sorted(grid, 2, false) && !sorted(grid, 1, true));
        money.performClick();
        assertEquals("成交金额\ue60d", money.getText().toString());
        waitFor(() -> sorted(grid, 2, true) && !sorted(grid, 2, false));

        main.findViewById(R.id.tv_point).performClick();
        PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(hint.isShowing());
        hint.getContentView().findViewById(R.id.iv_close).performClick();
        assertFalse(hint.isShowing());

        // The row index is looked up again because re-sorting moved the rows. The left view
        // alternates name cells with other children, so name number row is child 2 × row.
        row = names(left).indexOf(NAME);
        ((ViewGroup) left.getChildAt(0)).getChildAt(2 * row).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(QuotationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(NAME, detail.getStringExtra("exname"));
        assertEquals(EX, detail.getStringExtra("excode"));

        // Aims at the vertical middle of the row: for row 2 that is 2 × (cell + divider) + cell /
        // 2.
        int y = row * (TextCell.CELL_HEIGHT + TextCell.DIVIDER_HEIGHT) + TextCell.CELL_HEIGHT / 2;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals(EX, shadowOf(main).getNextStartedActivity().getStringExtra("excode"));

        // A sideways drag moves the grid and the header with the finger; the arrow shows near the start.
        View top = main.findViewById(R.id.qt_top);
        // Dragging from 150 to 120 scrolls the header 30 px and hides the arrow. Dragging 40 px
        // back would give -10, but the scroll stops at 0 and the arrow shows again.
        drag(grid, 150, 120);
        assertEquals(30, top.getScrollX());
        assertEquals(View.GONE, main.findViewById(R.id.tv_arrow).getVisibility());
        drag(grid, 120, 160);
        assertEquals(0, top.getScrollX());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_arrow).getVisibility());

        // A slow drag, 5 px an event, moves the grid once it has gone past the slop in all.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 20, 0));
        for (int i = 1; i <= 6; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 150 - 5 * i, 20, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 120, 20, 0));
        assertEquals(30, top.getScrollX());
    }

    @Test
    public void aQuickSidewaysSwipeFlingsOnOneFrameAtATime() {
        // A bare activity hosts the grid alone, with no polling or header in play.
        Activity host = Robolectric.setupActivity(Activity.class);
        QuotationListView grid = new QuotationListView(host);
        host.setContentView(grid);
        // More rows than the screen holds, so neither axis starts at its end.
        List<QuotationItemModel> rows = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            rows.add(new QuotationItemModel());
        }
        grid.setData(rows);
        int[] offsetX = new int[1];
        grid.setOnQuotationScrollListener((v, x, y) -> offsetX[0] = x);
        // Runs layout and any posted work before the touches, so the grid has its size.
        shadowOf(Looper.getMainLooper()).idle();

        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 20, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 130, 20, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 130, 20, 0));
        // The listener reports a leftward drag as a negative x offset: 20 px left gives -20.
        assertEquals(-20, offsetX[0]);
        // The fling's first frame, and whatever else waits on the main thread.
        ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
        int queued = queue.internalGetSize();
        for (int frame = 0; frame < 10; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(offsetX[0] < -20);
        assertTrue(queue.internalGetSize() <= queued + 2);
    }

    @Test
    public void aPollDueAfterLeavingTheTableAsksNothing() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().setTabSelection(MainActivity.TAB_QUOTATION);
        ViewGroup table = (ViewGroup) AppTestSupport.fragment(controller.get(), QuotationFragment.class).getView();
        // The first poll, 2 s after resume, waits on the main thread while the screen closes.
        Thread.sleep(3000);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < table.getChildCount(); i++) {
            if (table.getChildAt(i) instanceof LoadingView) {
                assertEquals(View.GONE, table.getChildAt(i).getVisibility());
            }
        }
    }

    @Test
    public void quoteFiguresAreFormattedAndColouredBySign() {
        // Amounts under 10000 keep two decimals, and 12345 becomes 1.2345万 shown as 1.23万.
        // formatNum turns 9999.9 into "9999", and 15000 into "1.50万".
        assertEquals("9999.99", QuotationHelper.formatAmount(9999.99));
        assertEquals("1.23万", QuotationHelper.formatAmount(12345));
        assertEquals("9999", QuotationHelper.formatNum(9999.9));
        assertEquals("1.50万", QuotationHelper.formatNum(15000));
        // A change as small as 0.0000001 still counts as no change and is drawn grey.
        assertEquals(QuotationHelper.COLOR_GRAY, QuotationHelper.getTextColor(0.0000001));
        assertEquals(QuotationHelper.COLOR_RED, QuotationHelper.getTextColor(0.01));
        assertEquals(QuotationHelper.COLOR_GREEN, QuotationHelper.getTextColor(-0.01));
    }

    @Test
    public void trendDrawsTheNewestCompleteFiveMinuteBucket() {
        // The bucket starts five minutes before getPre5Timestamp(now), and timeSign is given in
        // seconds, hence the division by 1000.
        long bucketStart = QuotationHelper.getPre5Timestamp(System.currentTimeMillis()) - 5 * 60 * 1000L;
        List<QuotationTrendModel> trades = new Gson().fromJson("[{\"timeSign\": " + bucketStart / 1000
                + ", \"numb\": 30, \"tradePrice\": 1.14, \"maxPrice\": 1.14}]",
                new TypeToken<List<QuotationTrendModel>>() {}.getType());
        QuotationTrendView trend = new QuotationTrendView(RuntimeEnvironment.getApplication());
        trend.setData(QuotationTrendManager.INSTANCE.setData(new QuotationTrendItem(), trades));
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        trend.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        // bottom is the lowest y any drawn line reaches; only vertical lines that end there are
        // counted, by distinct x.
        float bottom = 0;
        for (int i = 0; i < shadow.getLinePaintHistoryCount(); i++) {
            bottom = Math.max(bottom, shadow.getDrawnLine(i).stopY);
        }
        // Upright lines down to the bottom: the two borders and the bucket's volume bar.
        Set<Float> bars = new HashSet<>();
        for (int i = 0; i < shadow.getLinePaintHistoryCount(); i++) {
            ShadowCanvas.LinePaintHistoryEvent line = shadow.getDrawnLine(i);
            if (line.startX == line.stopX && line.stopY == bottom) {
                bars.add(line.startX);
            }
        }
        assertEquals(3, bars.size());
    }

    @Test
    public void detailShowsQuoteBookTrendAndTextsAndLeadsToBindOrTrade() {
        // A fresh, unbound user, so buying leads to the bind page.
        AppTestSupport.registerAndLogin("abc12345");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuotationDetailActivity.class)
                .putExtra("exname", NAME).putExtra("excode", EX);
        QuotationDetailActivity a = Robolectric.buildActivity(QuotationDetailActivity.class, intent).setup().get();
        assertEquals(NAME, a.getTitleBar().getTitle().toString());
        // The header price, the order book and the trend each load on their own, so the test waits
        // for all three.
        waitFor(() -> "1.14".equals(text(a, R.id.tv_top_1)) && "70".equals(text(a, R.id.tv_sale_1_2))
                && drawn(a.findViewById(R.id.trend_view)).contains("30"));
        // The figures are +0.19 = 1.14 - 0.95 and +20.00% = 0.19 / 0.95, with 30 traded for a
        // turnover of 34.20.
        assertEquals("[+0.19, +20.00%, 1.14, 1.14, 30, 34.20]", texts(a, R.id.tv_top_2, R.id.tv_top_3,
                R.id.tv_top_4, R.id.tv_top_5, R.id.tv_top_6, R.id.tv_top_7));
        assertEquals(QuotationHelper.COLOR_RED, ((TextView) a.findViewById(R.id.tv_top_1)).getCurrentTextColor());
        // Asks read 70 left at 1.14 and 50 at 1.30, drawn as "1.3". Empty book levels show "--".
        assertEquals("[1.14, 70, 1.3, 50, --, --]", texts(a, R.id.tv_sale_1_1, R.id.tv_sale_1_2,
                R.id.tv_sale_2_1, R.id.tv_sale_2_2, R.id.tv_sale_3_1, R.id.tv_sale_3_2));
        assertEquals("[1.05, 20, --]", texts(a, R.id.tv_buy_1_1, R.id.tv_buy_1_2, R.id.tv_buy_2_1));

        String intro = "美味餐饮集团会员积分，在集团旗下餐厅就餐累积。";
        // The description loads asynchronously; btn_use and btn_des then switch the same text view
        // between usage and description.
        waitFor(() -> intro.equals(text(a, R.id.tv_point_text)));
        a.findViewById(R.id.btn_use).performClick();
        assertEquals("兑换菜品、代金券与生日套餐。", text(a, R.id.tv_point_text));
        a.findViewById(R.id.btn_des).performClick();
        assertEquals(intro, text(a, R.id.tv_point_text));

        // Not bound: the bind page of this merchant.
        a.findViewById(R.id.btn_buy).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent bind = shadowOf(a).getNextStartedActivity();
        assertEquals(BindMerchantWebViewActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(EX, bind.getStringExtra("exCode"));

        // Bound: the sell screen with the merchant locked.
        LoginUtils.LoginSuccess(a, sellerToken, sellerPhone);
        a.findViewById(R.id.btn_sale).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent sale = shadowOf(a).getNextStartedActivity();
        assertEquals(ScoreTransactionActivity.class.getName(), sale.getComponent().getClassName());
        assertTrue(Keyword.POINT_SALE.matchUrl(sale.getStringExtra(KeywordRedirect.REDIRECT_URL)));
        assertEquals(EX, sale.getStringExtra("exCode"));
        assertEquals(NAME, sale.getStringExtra("merchantName"));
    }

    /**
     * A single move covers the whole distance, followed by the lift 100 ms later, all at y 20.
     */
    private static void drag(View grid, int fromX, int toX) {
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, toX, 20, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, toX, 20, 0));
    }

    /**
     * Reads the name cells at every even child index of the left view's first child, giving one
     * name per table row in display order.
     */
    private static List<String> names(QuotationLeftView left) {
        List<String> names = new ArrayList<>();
        ViewGroup rows = (ViewGroup) left.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i += 2) {
            names.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /** The texts a view draws, in order (the grid: four cells a row). */
    private static List<String> drawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private static List<String> grid(QuotationListView grid) {
        return drawn(grid);
    }

    /** Whether grid column col (0 price, 1 change %, 2 turnover, 3 volume) is in order. */
    private static boolean sorted(QuotationListView grid, int col, boolean ascending) {
        List<String> cells = grid(grid);
        for (int i = col + 4; i < cells.size(); i += 4) {
            double prev = number(cells.get(i - 4));
            double cur = number(cells.get(i));
            if (ascending ? cur < prev : cur > prev) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops % and scales 万 by 10000: "1.23万" gives 12300.0 and "20.00%" gives 20.0.
     */
    private static double number(String cell) {
        String s = cell.replace("%", "");
        return s.endsWith("万") ? Double.parseDouble(s.replace("万", "")) * 10000 : Double.parseDouble(s);
    }

    /**
     * Joins through List.toString, so the result reads "[a, b, ...]", matching the bracketed
     * strings the tests expect.
     */
    private static String texts(Activity a, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(a, id));
        }
        return texts.toString();
    }
}
