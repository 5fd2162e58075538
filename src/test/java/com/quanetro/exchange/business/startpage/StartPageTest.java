/*
 * Runs the splash screen and moves the main looper forward in measured steps with idle, so the
 * delayed work is checked just before and just after two seconds. StartPageCache's first-open
 * flag, which each test sets before building the activity, decides between the guide pager and a
 * direct jump to MainActivity.
 */
package com.quanetro.exchange.business.startpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.home.activity.MainActivity;
import com.quanetro.exchange.business.startpage.activity.StartPageActivity;
import com.quanetro.exchange.business.startpage.cache.StartPageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * J1: the splash, the three-page guide of the first start and the plain splash of later starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

    @Test
    public void firstStartShowsTheGuideWhoseLastPageEntersTheApp() {
        // Each test sets the flag itself, so the outcome does not depend on what an earlier test
        // stored.
        StartPageCache.getInstance().saveIsFirstOpen(true);
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        View logo = splash.findViewById(R.id.llyt_startPage_logoView);
        LinearLayout dots = splash.findViewById(R.id.llyt_startPage_points);
        View start = splash.findViewById(R.id.tv_startPage_start);
        // At 1900 ms the logo still shows; 200 ms later, past 2000 ms, it is gone, and on a first
        // start no activity is launched.
        idle(1900);
        assertEquals(View.VISIBLE, logo.getVisibility());
        idle(200);
        assertEquals(View.GONE, logo.getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        ViewPager pager = splash.findViewById(R.id.viewpager);
        // Three guide pages, with one dot per page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // Without smooth scrolling the page changes at once, so the dot drawables are already
        // updated when they are read.
        pager.setCurrentItem(1, false);
        assertEquals(R.drawable.bg_new_user_guide_point_selected, drawable(dots, 1));
        assertEquals(R.drawable.bg_new_user_guide_point, drawable(dots, 0));
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(View.GONE, start.getVisibility());

        pager.setCurrentItem(2, false);
        // On the last page the dots become INVISIBLE, keeping their space in the layout, and the
        // start button appears.
        assertEquals(View.INVISIBLE, dots.getVisibility());
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The main screen, not the splash, clears the first-start flag.
        assertTrue(StartPageCache.getInstance().isFirstOpen());
    }

    @Test
    public void laterStartGoesToTheMainScreenAfterTwoSeconds() {
        StartPageCache.getInstance().saveIsFirstOpen(false);
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        // The jump is not due at 1900 ms but has happened by 2100 ms.
        idle(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        idle(200);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // On later starts the logo is never hidden.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.llyt_startPage_logoView).getVisibility());
    }

    private static void idle(long ms) {
        // Runs main-looper tasks that fall due within the given span of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int drawable(LinearLayout dots, int index) {
        // Returns the drawable resource each dot was created from, which tells a selected dot from
        // an unselected one.
        return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }
}
