/*
 * Shows a swipeable onboarding guide of PAGE_COUNT fragment pages with a row of dot indicators,
 * one dot per page, and keeps the dot of the current page highlighted. onCreate builds the
 * fragments and the dots in the same loop count, gives the fragments to the pager's adapter and
 * registers the activity as the pager's page-change listener. From then on, each onPageSelected
 * callback calls updatePointsView. The cancel text closes the activity.
 */
package com.quanetro.exchange.business.home.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.home.adapter.NewUserGuideAdapter;
import com.quanetro.exchange.business.home.fragment.NewUserGuideFragment;
import com.quanetro.exchange.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class NewUserGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Sets both the fragment count and the dot count, so the two lists stay the same length and a
     * pager position can index a dot directly.
     */
    public static final int PAGE_COUNT = 8;

    private ViewPager viewPager;
    private List<NewUserGuideFragment> fragmentsList = new ArrayList<NewUserGuideFragment>();
    private List<ImageView> pointsView = new ArrayList<ImageView>();
    private LinearLayout llytNewUserGuidePoints;
    private TextView tvCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_new_user_guide_activity);
        getTitleBar().setVisibility(View.GONE);

        for (int i = 0; i < PAGE_COUNT; i++) {
            // Each fragment gets its own page index, 0 through PAGE_COUNT - 1.
            fragmentsList.add(NewUserGuideFragment.newInstance(i));
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        NewUserGuideAdapter adapter = new NewUserGuideAdapter(getSupportFragmentManager(), fragmentsList);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        llytNewUserGuidePoints = (LinearLayout) findViewById(R.id.llyt_newUserGuide_points);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);


        // Raw pixels, not scaled for screen density. Because this margin is on all four sides,
        // neighbouring dots end up 20 + 20 = 40 px apart.
        int margin = 20;

        // The same LayoutParams instance is given to every dot below.
        mParams.setMargins(margin, margin, margin, margin);

        for (int i = 0; i < PAGE_COUNT; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(mParams);
            iv.setImageResource(R.drawable.bg_new_user_guide_point);

            pointsView.add(iv);
            llytNewUserGuidePoints.addView(iv);
        }

        // The pager does not report its first page through onPageSelected, so dot 0 is highlighted
        // here. This call must follow the loop above, or get(0) would throw on an empty list.
        updatePointsView(0);

        tvCancel = (TextView) findViewById(R.id.tv_home_newUserGuide_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewUserGuideActivity.this.finish();
            }
        });
    }

    /**
     * Resets every dot to the normal drawable and then marks one dot as selected. position must be
     * within 0..PAGE_COUNT-1, or get throws IndexOutOfBoundsException.
     */
    private void updatePointsView(int position) {
        for (ImageView view : pointsView) {
            view.setImageResource(R.drawable.bg_new_user_guide_point);
        }

        pointsView.get(position).setImageResource(R.drawable.bg_new_user_guide_point_selected);
    }


    /**
     * Empty, but required by ViewPager.OnPageChangeListener.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updatePointsView(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
