/*
 * Launch screen that shows a logo for two seconds, then either sends a returning user straight to
 * the main screen or, on a first open, hides the logo to reveal a three-page guide. A ViewPager
 * backed by StartPageFragment instances drives the guide. Each page change calls updatePointsView,
 * which moves the selected dot and, on the last page, swaps the dots for a start button that opens
 * the main screen. One Handler holds the delayed step, and the first-open flag comes from
 * StartPageCache.
 */
package com.quanetro.exchange.business.startpage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.home.activity.MainActivity;
import com.quanetro.exchange.business.startpage.adapter.StartPageAdapter;
import com.quanetro.exchange.business.startpage.cache.StartPageCache;
import com.quanetro.exchange.business.startpage.fragment.StartPageFragment;
import com.quanetro.exchange.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class StartPageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /** 新用户引导页面数目 */
    public static final int PAGE_COUNT = 3;
    /** ViewPager的Fragment列表 */
    private List<StartPageFragment> fragmentsList = new ArrayList<StartPageFragment>();
    /** 引导点集合 */
    private List<ImageView> pointsView = new ArrayList<ImageView>();
    /** ViewPager */
    private ViewPager viewPager;
    /** 引导点的Layout */
    private LinearLayout llytNewUserGuidePoints;
    /** Logo的Layout */
    private LinearLayout llytLogoView;
    /** 立即开始按钮 */
    private TextView tvStart;
    /** 延迟跳转的Handler, emptied when the page is destroyed */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startpage);
        this.isSupportSwipeOut(false);
        this.getTitleBar().setVisibility(View.GONE);
        llytLogoView = (LinearLayout) this.findViewById(R.id.llyt_startPage_logoView);
        /** 初始化引导页面对应的Fragment */
        for (int i = 0; i < PAGE_COUNT; i++) {
            // The index i, from 0 to 2, decides which pair of images each fragment shows.
            StartPageFragment splashFragment = StartPageFragment.newInstance(i);
            fragmentsList.add(splashFragment);
        }

        /** ViewPager 与其Adapter设置 */
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        StartPageAdapter viewPagerAdapter = new StartPageAdapter(getSupportFragmentManager(), fragmentsList);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(this);

        llytNewUserGuidePoints = (LinearLayout) this.findViewById(R.id.llyt_startPage_points);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object is shared by all the dots, so each gets the same 20-pixel margin
        // on every side.
        mParams.setMargins(20, 20, 20, 20);
        for (int i = 0; i < PAGE_COUNT; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(mParams);
            iv.setImageResource(R.drawable.bg_new_user_guide_point);
            pointsView.add(iv);
            llytNewUserGuidePoints.addView(iv);
        }
        tvStart = (TextView) this.findViewById(R.id.tv_startPage_start);

        /** 到最后一页，显示按钮走入首页 */
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling finish after startActivity removes this screen from the back stack, so
                // Back from the main screen does not return to the guide.
                Intent intent = new Intent(StartPageActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        /**初始化引导点状态*/
        updatePointsView(0);

        /** 延迟跳转 */
        handler.postDelayed(new Runnable() {
            public void run() {
                // The logo layout covers the guide until this runs. On a first open, hiding it
                // leaves the pager visible; otherwise the guide is skipped entirely.
                if(StartPageCache.getInstance().isFirstOpen()){ //首次启动app
                    llytLogoView.setVisibility(View.GONE);
                }else{
                    Intent intent = new Intent(StartPageActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 2000);
    }


    /**
     * 设置引导点的状态
     *
     * @param pageIndex
     */
    private void updatePointsView(int pageIndex) {
        /** 设置所有的点为默认图标 */
        for (ImageView iv : pointsView) {
            // Every dot is reset first so that only the one for pageIndex ends up selected.
            // pageIndex must lie between 0 and PAGE_COUNT - 1, because pointsView holds exactly
            // PAGE_COUNT dots.
            iv.setImageResource(R.drawable.bg_new_user_guide_point);
        }
        /** 滑动的点设置为被选中的图标 */
        pointsView.get(pageIndex).setImageResource(R.drawable.bg_new_user_guide_point_selected);
        // Index 2 is the last page. The dots become INVISIBLE rather than GONE there, so they keep
        // their space while the start button shows.
        if (pageIndex == PAGE_COUNT - 1) {
            tvStart.setVisibility(View.VISIBLE);
            llytNewUserGuidePoints.setVisibility(View.INVISIBLE);
        } else {
            tvStart.setVisibility(View.GONE);
            llytNewUserGuidePoints.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }


    @Override
    public void onPageSelected(int index) {
        // ViewPager reports the newly selected page here, which keeps the dots and the start
        // button in step with swipes.
        updatePointsView(index);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    protected void onDestroy() {
        // Drops the pending two-second Runnable so it cannot start the main screen or touch views
        // after this activity has gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
