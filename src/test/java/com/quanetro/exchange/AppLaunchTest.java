/*
 * A Robolectric test that walks the app's launch path. It resolves the package's launch intent,
 * runs the splash activity and lets its delayed work pass, goes through the guide pages if the
 * splash did not move on by itself, and checks that the next activity is MainActivity. It then
 * builds the main activity and walks the visible view tree, requiring exactly one TabPageIndicator
 * with four tab labels. Finally it prints every visible text and writes a PNG of the window.
 */
package com.quanetro.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetro.exchange.business.home.activity.MainActivity;
import com.quanetro.exchange.business.startpage.activity.StartPageActivity;
import com.quanetro.exchange.common.widget.indicator.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * J1/J2 and the launch command: the manifest's launcher (the splash) leads to the main screen with
 * its four tabs. Prints the texts the screen shows and saves target/screenshot.png. Uses the server
 * at exchange.server when it is set, else the stand-in started in-process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunchTest {

    @Test
    public void launcherGoesThroughTheSplashToTheMainScreenWithFourTabs() throws Exception {
        // AppTestSupport.server() sets this property itself, so an outside server given on the
        // command line is used instead.
        if (System.getProperty("exchange.server") == null) {
            AppTestSupport.server();
        }
        Intent launch = launcherIntent();
        Activity splash = Robolectric.buildActivity(StartPageActivity.class, launch).setup().get();
        // Advances the main looper 2.1 s of virtual time so the splash's delayed tasks can run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        // Null means the splash started nothing by itself, so the guide pages are showing.
        if (shadowOf(splash).peekNextStartedActivity() == null) {
            // First start: the guide pages, swiped to the last one, whose button enters the app.
            android.support.v4.view.ViewPager pager = splash.findViewById(R.id.viewpager);
            // Jumps straight to the last page, without animation, so its start button can be
            // clicked.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            splash.findViewById(R.id.tv_startPage_start).performClick();
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The condition is already true, so this only runs the tasks due on the main looper once,
        // with no wait.
        AppTestSupport.waitFor(() -> true);
        View root = main.getWindow().getDecorView();
        List<TabPageIndicator> indicators = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        collect(root, indicators, texts);
        assertEquals(1, indicators.size());
        List<String> tabs = new ArrayList<>();
        // Collecting inside the indicator gathers the tab labels in child order; a tab with an
        // empty title would be left out.
        collect(indicators.get(0), new ArrayList<>(), tabs);
        assertEquals("[首页, 行情, 交易大厅, 我的]", tabs.toString());

        System.out.println("Main screen shows: " + texts);
        // Uses the root's laid-out size; Bitmap.createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false when encoding fails, which fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /** The launcher intent the manifest declares. */
    private static Intent launcherIntent() {
        // Resolves the launcher activity from the manifest and checks it is the splash before
        // returning the intent.
        Intent intent = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quanetro.exchange");
        assertEquals(StartPageActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Walks depth first; a view that is not VISIBLE is skipped along with its whole subtree, and
     * TextViews with empty text are not collected.
     */
    private static void collect(View view, List<TabPageIndicator> indicators, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TabPageIndicator) {
            indicators.add((TabPageIndicator) view);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), indicators, texts);
            }
        }
    }
}
