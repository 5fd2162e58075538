/*
 * These tests open real BaseActivity subclasses with setup() and check isFinishing after acting on
 * them. Broadcasts and delayed work run only when a test idles the main looper, which is why each
 * check follows an idle call.
 */
package com.quanetro.exchange.common.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.quanetro.exchange.MyApplication;
import com.quanetro.exchange.business.common.activity.ComingSoonActivity;
import com.quanetro.exchange.business.mine.activity.AboutActivity;
import com.quanetro.exchange.business.mine.activity.HelpCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * What every screen rests on: the kill broadcast, the loading overlay and closing the other
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private static BaseActivity open(Class<? extends BaseActivity> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void onlyTheAppItselfCanCloseAScreenByBroadcast() {
        BaseActivity page = open(ComingSoonActivity.class);
        Intent kill = new Intent(BaseActivity.KILL_ACTIVITY).putExtra(BaseActivity.KILL_ACTIVITY_CLS, ComingSoonActivity.class);
        // This is a global broadcast through the application context. The screen staying open
        // after the looper idles shows the kill receiver listens only on the
        // LocalBroadcastManager.
        RuntimeEnvironment.getApplication().sendBroadcast(kill);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());

        // The same intent sent locally finishes the page. Its KILL_ACTIVITY_CLS extra names the
        // class of screen to close.
        LocalBroadcastManager.getInstance(page).sendBroadcast(kill);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aModalLoadingShownAgainWithinTheSecondOfAHideStaysUp() {
        BaseActivity page = open(ComingSoonActivity.class);
        page.showModalLoading();
        page.dismissLoading();
        page.showModalLoading();
        // Idling for 1100 ms runs any work posted for up to 1.1 s, which is past the one-second
        // window in the test name. Any delayed hide from dismissLoading has therefore run before
        // the back press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Back only closes the modal loading while it shows.
        page.onBackPressed();
        // Back would finish the page if the loading were gone. The page staying open shows the
        // modal loading was still up and consumed the press.
        assertFalse(page.isFinishing());
    }

    @Test
    public void finishingAllButSomeKeepsEachOfThem() {
        BaseActivity coming = open(ComingSoonActivity.class);
        BaseActivity about = open(AboutActivity.class);
        BaseActivity help = open(HelpCenterActivity.class);
        // Of the three screens opened in order, only HelpCenterActivity is outside the listed
        // classes, and it is the only one expected to finish.
        MyApplication.getInstance().finishActivityLast(ComingSoonActivity.class, AboutActivity.class);
        assertFalse(coming.isFinishing());
        assertFalse(about.isFinishing());
        assertTrue(help.isFinishing());
    }
}
