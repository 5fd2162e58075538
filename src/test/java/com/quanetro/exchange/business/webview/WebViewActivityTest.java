/*
 * These tests open WebViewActivity under Robolectric with an intent carrying
 * KeywordRedirect.REDIRECT_URL. They then read back what the shadow WebView last loaded, the title
 * bar, the cookie CookieManager holds for the page, and the activities the shadow records as
 * started. Pages point at the AppTestSupport local server, and tearDown logs out after each test
 * so a session never carries over. No page is actually fetched: links and downloads are fed
 * straight into the WebViewClient and DownloadListener the activity registered on the WebView.
 */
package com.quanetro.exchange.business.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanetro.exchange.AppTestSupport;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.login.activity.LoginActivity;
import com.quanetro.exchange.business.ordercenter.activity.OrderCenterActivity;
import com.quanetro.exchange.business.transaction.activity.ScoreTransactionActivity;
import com.quanetro.exchange.common.redirect.KeywordRedirect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * J41: the in-app web page opened by an app link (quanetro://webview?url=...) or a plain web link,
 * its title, the session cookie, the login it may ask for, and the app links met in the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @After
    public void tearDown() {
        // Logging out here keeps one test's session token from reaching the next. The needLogin
        // test relies on starting logged out, since it asserts that nothing loads before login.
        AppTestSupport.logout();
    }

    private static String base() {
        // The port is whatever the test server bound, so page URLs are built per call rather than
        // fixed.
        return "http://127.0.0.1:" + AppTestSupport.server().getPort();
    }

    private static ActivityController<WebViewActivity> open(String redirectUrl) {
        // setup() drives create, start and resume, so by the time this returns the activity has
        // already read the link and loaded or held back its page.
        return Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra(KeywordRedirect.REDIRECT_URL, redirectUrl)).setup();
    }

    private static WebView web(Activity a) {
        // Robolectric's shadow of this WebView records the last URL passed to it instead of
        // fetching anything, which is what getLastLoadedUrl reads.
        return a.findViewById(R.id.wv_data);
    }

    @Test
    public void appLinkOpensThePageWithItsTitleAndTheSessionCookie() {
        AppTestSupport.registerAndLogin("abc123");
        String page = base() + "/web/help_center";
        // Both values are percent-encoded so the Chinese title and the page's own ':' and '/'
        // survive as single query values of the outer quanetro link. For example,
        // "/web/help_center" becomes "%2Fweb%2Fhelp_center".
        String link = "quanetro://webview?title=" + Uri.encode("帮助") + "&url=" + Uri.encode(page);
        WebViewActivity activity = open(link).get();
        assertEquals(page, shadowOf(web(activity)).getLastLoadedUrl());
        assertEquals("帮助", activity.getTitleBar().getTitle().toString());
        assertEquals(View.VISIBLE, activity.getTitleBar().getVisibility());
        // The cookie for the page URL must be exactly "Authorization=" followed by the current
        // session token, so the page gets the session by cookie.
        assertEquals("Authorization=" + UserSession.INSTANCE.getToken(), CookieManager.getInstance().getCookie(page));

        // This link has hideAppHeader=true and no title, and the bar must be GONE rather than
        // merely empty.
        WebViewActivity bare = open("quanetro://webview?hideAppHeader=true&url=" + Uri.encode(page)).get();
        assertEquals(View.GONE, bare.getTitleBar().getVisibility());
    }

    @Test
    public void linksInThePageGoToAppScreensTheDialerTheBrowserOrStayInThePage() {
        AppTestSupport.server();
        // A web link met elsewhere in the app (e.g. a message) opens this page with the link itself.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String page = base() + "/web/about";
        // The intent is taken from what gotoKeyword actually started, not built by hand, so the
        // extras WebViewActivity receives are the ones the app itself sets for a plain web link.
        assertTrue(KeywordRedirect.gotoKeyword(host, page, false));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = web(activity);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());

        // A true return from shouldOverrideUrlLoading means the activity handled the link itself;
        // false leaves it for the WebView to load.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "quanetro://point_buy?exCode=FFC001"));
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScoreTransactionActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("FFC001", buy.getStringExtra("exCode"));
        // point_buy copies the exCode query value into its own extra and also passes the whole
        // link on as REDIRECT_URL.
        assertEquals("quanetro://point_buy?exCode=FFC001", buy.getStringExtra(KeywordRedirect.REDIRECT_URL));
        // Scheme and host in capitals still reach OrderCenterActivity, so the link matching under
        // test ignores case.
        assertTrue(client.shouldOverrideUrlLoading(webView, "QUANETRO://ORDER_CENTER"));
        assertEquals(OrderCenterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:4000000000"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // A tel: link must open the dialer (ACTION_DIAL), not place a call, with the number left
        // untouched.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        assertFalse(client.shouldOverrideUrlLoading(webView, base() + "/web/help_center"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "quanetro://no_such_page"));
        // The three handled links above were each taken off the queue by getNextStartedActivity.
        // An empty queue here therefore proves the web link and the unknown app link started
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A download goes to the browser and the page closes.
        String file = base() + "/files/app.apk";
        // Only the URL and the mime type are meaningful here. The activity is expected to pass the
        // URL to an ACTION_VIEW intent and finish.
        shadowOf(webView).getDownloadListener().onDownloadStart(file, "", "", "application/octet-stream", 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(file, view.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageThatNeedsLoginAsksForItAndLoadsAfterLogin() {
        String page = base() + "/web/about";
        ActivityController<WebViewActivity> c = open("quanetro://webview?needLogin=true&url=" + Uri.encode(page));
        WebViewActivity activity = c.get();
        // With needLogin=true and no session, nothing is loaded yet. Instead, LoginActivity is
        // started for a result with request code 400.
        assertNull(shadowOf(web(activity)).getLastLoadedUrl());
        ShadowActivity.IntentForResult login =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(400, login.requestCode);

        // The login screen logs in and finishes with RESULT_OK.
        AppTestSupport.registerAndLogin("abc123");
        // receiveResult reuses the started intent, so onActivityResult sees request code 400.
        // Because the session was created just before, the page loads with the new token in its
        // cookie.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());
        assertEquals(page, shadowOf(web(activity)).getLastLoadedUrl());
        assertEquals("Authorization=" + UserSession.INSTANCE.getToken(), CookieManager.getInstance().getCookie(page));
    }
}
