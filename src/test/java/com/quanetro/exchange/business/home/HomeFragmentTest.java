/*
 * Drives the home tab of MainActivity under Robolectric against the test server from
 * AppTestSupport. It checks the dashboard notice, the quote block, banner caching and rotation,
 * pull-to-refresh offline and online, shortcut navigation, news paging and the new-user rights
 * entry. Most tests build a fresh MainActivity through start(), which marks the app as already
 * opened so no welcome dialog covers the screen. Views inside the home list are reached through
 * header(), which asks the list adapter for its header views directly. Asynchronous results are
 * awaited with AppTestSupport.waitFor, and started screens are read back through the activity's
 * shadow.
 */
package com.quanetro.exchange.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quanetro.exchange.AppTestSupport;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.activity.ComingSoonActivity;
import com.quanetro.exchange.business.home.activity.HomeInformationActivity;
import com.quanetro.exchange.business.home.activity.MainActivity;
import com.quanetro.exchange.business.home.cache.HomeCache;
import com.quanetro.exchange.business.home.enmu.InformationEnum;
import com.quanetro.exchange.business.home.fragment.HomeFragment;
import com.quanetro.exchange.business.home.view.HomeInformationView;
import com.quanetro.exchange.business.home.view.HomeNewUserRightsView;
import com.quanetro.exchange.business.home.view.HomePointTransactionView;
import com.quanetro.exchange.business.quotation.activity.QuotationDetailActivity;
import com.quanetro.exchange.business.startpage.cache.StartPageCache;
import com.quanetro.exchange.common.redirect.Keyword;
import com.quanetro.exchange.common.redirect.KeywordRedirect;
import com.quanetro.exchange.common.widget.banner.AdBannerView;
import com.quanetro.exchange.common.widget.banner.ViewFlow;
import com.quanetro.exchange.common.widget.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;

/**
 * J5: the home dashboard (notice, shortcut grid, point-trading block, top banner with its cache and
 * auto-scroll, pull-to-refresh); J6: the news rotation and opening an article; J7: the coming-soon
 * page of the new-user rights entry.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void dashboardShowsNoticeQuotesAndRollingBanners() {
        // Empties both banner caches first, so the banner and cache counts awaited later can only
        // come from this run's fetch and not from data saved earlier.
        HomeCache.getInstance().saveTopBanners(new ArrayList<>());
        HomeCache.getInstance().saveBottomBanners(new ArrayList<>());
        MainActivity main = start();
        View notice = main.findViewById(R.id.myView_notice);
        // The notice is filled and shown only after the home data arrives, so the test waits
        // before reading its text.
        AppTestSupport.waitFor(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals("积分交易所试运行中，交易时间为每日 09:00 至 22:00。",
                ((TextView) notice.findViewById(R.id.tv_home_notice_content)).getText().toString());
        notice.findViewById(R.id.tv_home_notice_cancel).performClick();
        // Cancel hides the notice with GONE, so it no longer takes space in the layout.
        assertEquals(View.GONE, notice.getVisibility());

        // The point-trading block: a title and the three top quotes; a quote opens its detail.
        HomePointTransactionView quotes = header(main, HomePointTransactionView.class);
        AppTestSupport.waitFor(() -> quotes.getChildCount() == 4);
        // Child 1 is the first quote row; its first child holds the name that must come back as
        // the exname extra.
        ViewGroup row = (ViewGroup) quotes.getChildAt(1);
        row.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(QuotationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(((TextView) row.getChildAt(0)).getText().toString(), detail.getStringExtra("exname"));
        // Only the prefix is checked, so the test holds whichever FFC quote comes first.
        assertTrue(detail.getStringExtra("excode").startsWith("FFC"));

        // The top banner (position 1) shows and caches three pictures and turns every 6 s; the
        // bottom list (position 2) is only cached.
        AdBannerView banner = header(main, AdBannerView.class);
        // Both conditions must hold in the same check, so the wait ends only after the top and
        // bottom lists have both arrived.
        AppTestSupport.waitFor(() -> banner.advertList.size() == 3 && HomeCache.getInstance().getBottomBanners().size() == 2);
        assertEquals(3, HomeCache.getInstance().getTopBanners().size());
        assertTrue(HomeCache.getInstance().getTopBanners().get(0).getPicUrl().endsWith(".png"));
        ViewFlow flow = banner.findViewById(R.id.viewflow);
        // The position may be larger than the picture count, so only its remainder by three is
        // checked: a start of 0 or of 300 both mean the first picture.
        int first = flow.getCurrentItem();
        assertEquals(0, first % 3);
        // Moving the main looper's clock on by 6100 ms passes one 6 s turn but not the second at
        // 12 s, so the position must grow by exactly one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
        assertEquals(first + 1, flow.getCurrentItem());
    }

    @Test
    public void quotesKeepRefreshingAfterTheAppComesBack() {
        AppTestSupport.server();
        StartPageCache.getInstance().saveIsFirstOpen(false);
        // Built here rather than through start() because the controller is needed to drive the
        // lifecycle.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        HomePointTransactionView quotes = header(controller.get(), HomePointTransactionView.class);
        AppTestSupport.waitFor(() -> quotes.getChildCount() == 4);
        controller.pause().stop().restart().resume();
        // The timer asks every 10 s; each answer rebuilds the rows.
        View shown = quotes.getChildAt(1);
        // The 15000 limit leaves room for one 10 s tick after the resume.
        AppTestSupport.waitFor(() -> quotes.getChildAt(1) != shown, 15000);
    }

    @Test
    public void cachedBannersShowOfflineAndPullToRefreshReloadsThem() throws Exception {
        // An online start first fills the banner cache with the three top pictures.
        MainActivity online = start();
        AppTestSupport.waitFor(() -> header(online, AdBannerView.class).advertList.size() == 3);

        // The current server address is kept so the finally block can restore it.
        String base = System.getProperty("exchange.server");
        int closedPort;
        // Binding port 0 makes the system pick a free port; the socket closes on leaving the
        // block, so nothing listens there and requests to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("exchange.server", "http://127.0.0.1:" + closedPort);
        try {
            MainActivity main = start();
            // Asserted without waiting: with the server unreachable, the three pictures can only
            // come from the cache.
            assertEquals(3, header(main, AdBannerView.class).advertList.size());
            XListView list = main.findViewById(R.id.lv_list);
            TextView hint = list.findViewById(R.id.xlistview_header_hint_textview);
            // A failed pull must leave the cached pictures in place, as the count checked after
            // the failure hint shows.
            pull(list);
            AppTestSupport.waitFor(() -> "刷新失败".equals(hint.getText().toString()));
            assertEquals(3, header(main, AdBannerView.class).advertList.size());

            // The server is restored and the caches emptied, so the counts awaited after the next
            // pull prove a fresh download.
            System.setProperty("exchange.server", base);
            HomeCache.getInstance().saveTopBanners(new ArrayList<>());
            HomeCache.getInstance().saveBottomBanners(new ArrayList<>());
            pull(list);
            // Checked right after the release with no wait, so the refreshing hint must be set as
            // soon as the list is let go.
            assertEquals("正在刷新…", hint.getText().toString());
            AppTestSupport.waitFor(() -> "刷新成功".equals(hint.getText().toString())
                    && HomeCache.getInstance().getTopBanners().size() == 3
                    && HomeCache.getInstance().getBottomBanners().size() == 2);
        } finally {
            // Restored again in finally so a failed assertion cannot leave later tests pointed at
            // the closed port.
            System.setProperty("exchange.server", base);
        }
    }

    @Test
    public void shortcutsOpenTheirKeywordScreens() {
        MainActivity main = start();
        // ids and keywords are parallel arrays: the shortcut at index i must open the target of
        // keywords[i] with a redirect URL that keyword matches, so both must keep the same order
        // and length.
        int[] ids = {R.id.tv_home_buying, R.id.tv_home_sailing, R.id.tv_home_search, R.id.tv_home_cancel,
                R.id.tv_home_account, R.id.tv_home_message};
        Keyword[] keywords = {Keyword.POINT_BUY, Keyword.POINT_SALE, Keyword.ORDER_CENTER, Keyword.ORDER_CANCEL_LIST,
                Keyword.ASSET_DETAIL, Keyword.MESSAGE};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(keywords[i].getTarget().getName(), next.getComponent().getClassName());
            assertTrue(keywords[i].matchUrl(next.getStringExtra(KeywordRedirect.REDIRECT_URL)));
        }
        // The information shortcut starts no screen, so the shadow reports no next intent.
        main.findViewById(R.id.tv_home_information).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // The quotation shortcut switches the main pager to page 1 and changes the title instead
        // of starting an activity.
        main.findViewById(R.id.tv_home_quotation).performClick();
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("行情", main.getTitleBar().getTitle().toString());
    }

    @Test
    public void newsTurnsOverByThreesAndOpensTheArticle() {
        MainActivity main = start();
        HomeInformationView news = header(main, HomeInformationView.class);
        TextView firstTitle = news.findViewById(R.id.tv_home_information_line1_title);
        // Entries show three at a time; each press of the change control moves the first line on
        // by three, and after the page that starts at 6 it goes back to 0, as the sequence 3, 6,
        // 0, 3, 6 checks.
        InformationEnum[] all = InformationEnum.values();
        assertEquals(all[0].getTitle(), firstTitle.getText().toString());
        for (int start : new int[] {3, 6, 0, 3, 6}) {
            news.findViewById(R.id.llyt_home_information_change).performClick();
            assertEquals(all[start].getTitle(), firstTitle.getText().toString());
        }
        // The loop ends on the page that starts at 6, so its third line is entry 8.
        assertEquals(all[8].getTitle(),
                ((TextView) news.findViewById(R.id.tv_home_information_line3_title)).getText().toString());
        assertEquals("2016-8-12",
                ((TextView) news.findViewById(R.id.tv_home_information_line3_time)).getText().toString());

        news.findViewById(R.id.llyt_home_information_line3).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeInformationActivity.class.getName(), article.getComponent().getClassName());
        // The article's page on the server that exchange.server names.
        String url = "http://127.0.0.1:" + AppTestSupport.server().getPort() + "/h5_host/9aritle/index9.html";
        assertEquals(url, article.getStringExtra("url"));
        // Robolectric's WebView only records the address; nothing is fetched.
        HomeInformationActivity page = Robolectric.buildActivity(HomeInformationActivity.class, article).setup().get();
        assertEquals("热门资讯", page.getTitleBar().getTitle().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView_common)).getLastLoadedUrl());
    }

    @Test
    public void newUserRightsOpenTheComingSoonPage() {
        MainActivity main = start();
        // The new-user rights header itself takes the click.
        header(main, HomeNewUserRightsView.class).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ComingSoonActivity.class.getName(), next.getComponent().getClassName());
        ComingSoonActivity page = Robolectric.buildActivity(ComingSoonActivity.class, next).setup().get();
        assertEquals("新用户积分交易专享", page.getTitleBar().getTitle().toString());
        // texts() gathers every text in the window, so the check finds the text wherever the
        // layout puts it.
        assertTrue(texts(page.getWindow().getDecorView()).contains("敬请期待"));
    }

    /**
     * Marks the app as already opened so the first-start welcome dialog does not appear; setup()
     * takes the activity through create, start and resume.
     */
    private static MainActivity start() {
        AppTestSupport.server();
        StartPageCache.getInstance().saveIsFirstOpen(false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The header view of the given class in the home list (headers off screen included). */
    private static <T extends View> T header(MainActivity main, Class<T> type) {
        HomeFragment home = AppTestSupport.fragment(main, HomeFragment.class);
        XListView list = home.getView().findViewById(R.id.lv_list);
        ListAdapter adapter = list.getAdapter();
        // Header positions come first in the list's adapter, so counting from 0 up to the header
        // count covers every header and no data row.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            // Asking the adapter with a null convert view returns each header even when it is not
            // attached to the list, which a findViewById on the window would miss.
            View view = adapter.getView(i, null, list);
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        // Fails the test when no header has the requested class.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Drags the list down from its top by 400 px and lets go. */
    private static void pull(XListView list) {
        // Event times are offset from one start time by the y position in ms, so they rise with
        // each step: down at y 5, twenty moves from 25 to 405 in steps of 20, then up at 405 at
        // 410 ms.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        for (int y = 25; y <= 405; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 410, MotionEvent.ACTION_UP, 100, 405, 0));
    }

    /**
     * Walks the view tree depth first and adds each TextView's text followed by '|', so
     * neighbouring texts stay apart; a view that is both a TextView and a ViewGroup adds its own
     * text and then its children's.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
