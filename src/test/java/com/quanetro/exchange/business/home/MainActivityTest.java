/*
 * Drives MainActivity under Robolectric for leaving with Back, for the unread dots on the Home and
 * Me tabs, and for the first-start welcome dialog that leads to the new-user guide. Whether the
 * dialog appears depends on StartPageCache's first-open flag, which start() sets before it builds
 * the activity. The tests then read the dialog, toasts and started intents back through
 * Robolectric shadows. tearDown logs out after each test so a login made by one test does not
 * carry into the next.
 */
package com.quanetro.exchange.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quanetro.exchange.AppTestSupport;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.home.activity.MainActivity;
import com.quanetro.exchange.business.home.activity.NewUserGuideActivity;
import com.quanetro.exchange.business.home.fragment.HomeFragment;
import com.quanetro.exchange.business.home.fragment.MeFragment;
import com.quanetro.exchange.business.startpage.cache.StartPageCache;
import com.quanetro.exchange.common.widget.dialog.NewUserFirstOpenDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * J2: leaving the main screen with two presses of Back, the unread red dots of Home and Me;
 * J3: the new-user welcome dialog of the first start and the eight-picture guide.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        AppTestSupport.logout();
    }

    @Test
    public void backOnceWarnsAndBackTwiceLeaves() {
        MainActivity main = start(false);
        // The first press only warns with a toast and leaves the activity running.
        main.onBackPressed();
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press follows at once, with no clock advanced, and finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void unreadMessagesLightTheRedDotsOfHomeAndMeWhileLoggedIn() {
        // A new user has the seeded activity and system messages unread.
        AppTestSupport.registerAndLogin("abc12345");
        AppTestSupport.server();
        StartPageCache.getInstance().saveIsFirstOpen(false);
        // The controller is kept so the activity can be paused and resumed after logging out.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View home = AppTestSupport.fragment(main, HomeFragment.class).getView().findViewById(R.id.iv_red_point);
        View me = AppTestSupport.fragment(main, MeFragment.class).getView().findViewById(R.id.iv_red_point);
        // Both dots must be visible in the same check before the logout.
        AppTestSupport.waitFor(() -> home.getVisibility() == View.VISIBLE && me.getVisibility() == View.VISIBLE);

        AppTestSupport.logout();
        // Pausing and resuming after the logout makes the screen check again; both dots must then
        // be hidden with GONE.
        controller.pause().resume();
        AppTestSupport.waitFor(() -> true);
        assertEquals(View.GONE, home.getVisibility());
        assertEquals(View.GONE, me.getVisibility());
    }

    @Test
    public void firstStartWelcomePictureOpensTheGuide() {
        MainActivity main = start(true);
        NewUserFirstOpenDialog dialog = (NewUserFirstOpenDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The first-open flag is already cleared while the dialog is still open, so the dialog
        // cannot show on a later start.
        assertFalse(StartPageCache.getInstance().isFirstOpen());

        // Clicking the picture both closes the dialog and starts the guide.
        dialog.findViewById(R.id.iv_dialog_newUserFirstOpen).performClick();
        assertFalse(dialog.isShowing());
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(NewUserGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(View.VISIBLE, newUserIcon(main).getVisibility());

        ActivityController<NewUserGuideActivity> controller = Robolectric.buildActivity(NewUserGuideActivity.class, guide).setup();
        NewUserGuideActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        LinearLayout dots = activity.findViewById(R.id.llyt_newUserGuide_points);
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(8, dots.getChildCount());
        // Jumping without a smooth scroll moves to the last page at once, so the eighth dot must
        // show the selected drawable.
        pager.setCurrentItem(7, false);
        assertEquals(R.drawable.bg_new_user_guide_point_selected, picture(dots.getChildAt(7)));

        // Rebuilt by the system, the pages in view keep their own pictures.
        activity = controller.recreate().get();
        // Only pages whose fragment has a view are counted; ViewPager keeps one page on each side
        // by default, so these are the last page and the one before it, with pictures new_guide_8
        // and new_guide_7.
        Set<Integer> shown = new HashSet<>();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page.getView() != null) {
                shown.add(picture(page.getView().findViewById(R.id.iv_home_newUserGuide_page)));
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.new_guide_7, R.drawable.new_guide_8)), shown);
        activity.findViewById(R.id.tv_home_newUserGuide_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void welcomeClosedOnceThenTheHomeIconOpensTheGuide() {
        MainActivity main = start(true);
        NewUserFirstOpenDialog dialog = (NewUserFirstOpenDialog) ShadowDialog.getLatestDialog();
        // The cancel button closes the dialog without starting any screen.
        dialog.findViewById(R.id.iv_dialog_newUserFirstOpen_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Shown once only: coming back to the main screen shows no dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The only dialog ever shown is the first one, so the second MainActivity added none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        View icon = newUserIcon(main);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // After the welcome is closed, the home icon is still there and opens the guide.
        assertEquals(NewUserGuideActivity.class.getName(), AppTestSupport.clickStarts(main, icon));
    }

    private static MainActivity start(boolean firstOpen) {
        AppTestSupport.server();
        // The flag set here decides whether MainActivity shows the welcome dialog during setup.
        StartPageCache.getInstance().saveIsFirstOpen(firstOpen);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int picture(View image) {
        // Compares the resource id the image's drawable was created from, read through its
        // Robolectric shadow, rather than the pictures themselves.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static View newUserIcon(MainActivity main) {
        return AppTestSupport.fragment(main, HomeFragment.class).getView().findViewById(R.id.iv_homeFragment_newUser);
    }
}
