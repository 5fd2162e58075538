/*
 * Main screen that hosts four tab fragments in a view pager driven by a tab indicator, with the
 * title bar following the selected tab. Each resume asks for unread message counts, feeds them to
 * RedPointManager and refreshes the home and me fragments' red points. Resuming also starts the
 * upgrade check once per activity instance and shows the new-user dialog on the first open. Back
 * must be pressed twice within five seconds to leave. A granted storage permission starts
 * UpgradeManager's update function.
 */
package com.quanetro.exchange.business.home.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.home.fragment.HomeFragment;
import com.quanetro.exchange.business.home.fragment.MallFragment;
import com.quanetro.exchange.business.home.fragment.MeFragment;
import com.quanetro.exchange.business.home.fragment.QuotationFragment;
import com.quanetro.exchange.business.message.manager.ExPushManager;
import com.quanetro.exchange.business.message.manager.RedPointManager;
import com.quanetro.exchange.business.message.model.UnreadModel;
import com.quanetro.exchange.business.startpage.cache.StartPageCache;
import com.quanetro.exchange.business.upgrade.UpgradeManager;
import com.quanetro.exchange.common.base.BaseActivity;
import com.quanetro.exchange.common.remote.HttpError;
import com.quanetro.exchange.common.remote.HttpHandler;
import com.quanetro.exchange.common.remote.RequestClient;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.quanetro.exchange.common.util.LogsPrinter;
import com.quanetro.exchange.common.util.StringRegularUtil;
import com.quanetro.exchange.common.util.ToastUtils;
import com.quanetro.exchange.common.widget.MyViewPager;
import com.quanetro.exchange.common.widget.dialog.NewUserFirstOpenDialog;
import com.quanetro.exchange.common.widget.indicator.IconPagerAdapter;
import com.quanetro.exchange.common.widget.indicator.TabPageIndicator;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {

    /**
     * Tab indexes; they match the order in which onCreate adds the fragments and the indexes of
     * TITLE and TITLE_IC_ARRAY.
     */
    public static final int TAB_MAIN = 0;
    public static final int TAB_QUOTATION = 1;
    public static final int TAB_MALL = 2;
    public static final int TAB_ME = 3;
    public static final int REQUEST_CODE_MAIN_LOGIN = 2;
    public static final int REQUEST_CODE_PERSONAL_LOGIN = 3;
    public static final int REQUEST_CODE_SETTING = 1;
    public static boolean isForeground = false;
    /**
     * Request code passed with the fine-location permission request in checkLocationPermissions.
     */
    static final int REQUEST_CHECK_LOCATION = 102;
    private MyViewPager viewPager;
    /**
     * Set true in onCreate and cleared after the first upgrade request, so later resumes of the
     * same instance skip that request.
     */
    private boolean isNeedCheck = true;
    private HomeFragment homeFragment;
    private MeFragment meFragment;
    /**
     * Indexed by tab position for both the title bar and the adapter's page titles; its length
     * must equal the fragment count.
     */
    public final String[] TITLE = {"首页", "行情", "交易大厅", "我的"};
    public final int[] TITLE_IC_ARRAY = {R.drawable.main_tab_ic_home,
            R.drawable.main_tab_ic_quotation,
            R.drawable.main_tab_ic_mall,
            R.drawable.main_tab_ic_me};
    //退出判断
    private volatile int backPressedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_activity);
        getTitleBar().getBackButton().setVisibility(View.GONE);
        viewPager = (MyViewPager) findViewById(R.id.view_pager);
        // The home and me fragments are kept in fields so the unread-count callback can refresh
        // their red points.
        homeFragment = new HomeFragment();
        // The home fragment calls changTab to move the pager to the quotation tab.
        homeFragment.setClickHomeTabListener(new HomeFragment.ClickHomeTabListener() {
            @Override
            public void changTab() {
                viewPager.setCurrentItem(TAB_QUOTATION);
            }
        });
        meFragment = new MeFragment();
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(homeFragment);
        fragments.add(new QuotationFragment());
        fragments.add(new MallFragment());
        fragments.add(meFragment);
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // With four pages, a limit of 4 keeps every page within reach of the current one, so no
        // tab's fragment is destroyed by switching tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setIsTouchable(false);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                getTitleBar().setTitle(TITLE[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabClickListener() {
            @Override
            public void onTabReselected(int index) {
            }
            @Override
            public void onInterceptTabSelected(int position) {
            }

        });
        indicator.setViewPager(viewPager, TAB_MAIN);
        // Sets the first tab's title directly, before any page change is reported.
        getTitleBar().setTitle(TITLE[TAB_MAIN]);
        isNeedCheck = true;
        isSupportSwipeOut(false);
        // Uploads the push id each time this activity is created.
        ExPushManager.uploadPushId(this);
    }

    //请求版本更新
    private void requestUpgrade() {
        // The lines up to the isNeedCheck test only write log output under the tag testarhcer and
        // do not affect the upgrade check.
        String testVersion = "99.45.12";
        String[] test1List = testVersion.split(".");
        String[] test2List = testVersion.split("\\.");
        LogsPrinter.e("testarhcer", "test1List : " + test1List.length);
        LogsPrinter.e("testarhcer", "test2List : " + test2List.length);
        LogsPrinter.e("testarhcer", "checkVersionName 1.0.0 : " + StringRegularUtil.checkVersionName("1.0.0"));
        LogsPrinter.e("testarhcer", "checkVersionName 3.3.9 : " + StringRegularUtil.checkVersionName("3.3.9"));
        LogsPrinter.e("testarhcer", "checkVersionName 3.3.10 : " + StringRegularUtil.checkVersionName("3.3.10"));
        LogsPrinter.e("testarhcer", "checkVersionName 11.3.1 : " + StringRegularUtil.checkVersionName("11.3.1"));
        if(isNeedCheck){
            // Upgrade data is requested with TYPE_FROM_HOME. The flag is cleared right after, so
            // only the first resume sends the request.
            UpgradeManager.requestUpgradeData(MainActivity.this, UpgradeManager.TYPE_FROM_HOME);
            isNeedCheck = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestUpgrade();
        requestUnreadMsgAmount();
        // The first-open flag is saved as false right after the dialog is shown, so the dialog
        // appears on only one resume.
        if (StartPageCache.getInstance().isFirstOpen()){
            showNewUserDialog();
            StartPageCache.getInstance().saveIsFirstOpen(false);
        }
    }

    private void showNewUserDialog(){
        NewUserFirstOpenDialog dialog = new NewUserFirstOpenDialog(MainActivity.this);
        dialog.setNewUserClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button closes the dialog and then opens the new-user guide.
                dialog.dismiss();
                startActivity(new Intent(MainActivity.this, NewUserGuideActivity.class));
            }
        });

        dialog.setDialogCancelListener(new NewUserFirstOpenDialog.DialogCancelListener() {
            @Override
            public void cancelDialog() {
                // Cancelling saves the flag again and passes true to the home fragment's
                // setIvNewUser.
                StartPageCache.getInstance().saveIsFirstOpen(false);
                if (homeFragment != null)
                    homeFragment.setIvNewUser(true);
            }
        });
        dialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * @param index 选项卡实现
     */
    public void setTabSelection(int index) {
        // index should be one of the TAB_ constants, 0 to 3.
        viewPager.setCurrentItem(index);
    }

    void checkLocationPermissions() {
        // Runtime permission checks apply only from Android M; below that, nothing is requested.
        // If the permission is already granted, no request is made. Otherwise the request goes out
        // with REQUEST_CHECK_LOCATION, whatever the rationale check returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasFineLocationPermission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.
                        shouldShowRequestPermissionRationale(this,
                                Manifest.permission.ACCESS_FINE_LOCATION)) {
                }
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CHECK_LOCATION);
            }
        }
    }

    void notice() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("无法获取地理位置信息，请检查是否已经打开地理位置权限。")
                .setNegativeButton("确定", null)
                .create()
                .show();
    }


    /**
     * Serves the fixed list of fragments built in onCreate, so getItem returns those same
     * instances. Icons and titles come from the activity's arrays by position.
     */
    public class MainPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
        private List<Fragment> fragments;

        public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getIconResId(int index) {
            return TITLE_IC_ARRAY[index];
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getIconPosition() {
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLE[position];
        }
    }

    @Override
    public void onBackPressed() {
        // The first press cancels pending requests, shows the tap-twice toast and starts a
        // 5-second timer that resets the count. A second press before the reset calls super.
        // Example: presses at 0 s and 3 s leave the screen; presses at 0 s and 6 s show the toast
        // twice.
        backPressedCount++;
        if (backPressedCount >= 2) {
            super.onBackPressed();
        } else {
            try {
                // Any exception from cancelling requests is ignored, so the toast and timer still
                // run.
                RequestClient.cancelAll();
            } catch (Exception e) {
            }
            ToastUtils.showToast(getApplicationContext(), getString(R.string.main_toast_tap_twice));
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    backPressedCount = 0;
                    // The timer cancels itself after its one run, so its thread ends.
                    timer.cancel();
                }
            }, 5000);
        }
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    private void requestUnreadMsgAmount() {
        Map<String, String> param = new HashMap<String, String>();
        // Sent as a GET with an empty lastQueryTime; the TypeToken gives the parser the generic
        // response type.
        param.put("lastQueryTime", "");
        RequestClient.request(this,
                ServerUrl.GET_UNREAD_MSG_AMOUNT.getUrl(),
                param,
                new HttpHandler<JsonModel<UnreadModel>>() {
                    @Override
                    public void onSuccess(JsonModel<UnreadModel> rsp) {
                        // Only a response marked successful updates RedPointManager, after which
                        // each fragment refreshes its red point. Failures are ignored.
                        if (rsp.isSuccess()) {
                            UnreadModel unreadModel = rsp.getData();
                            RedPointManager.INSTANCE.update(unreadModel);
                            if(homeFragment!=null){
                                homeFragment.updateRedPoint();
                            }
                            if(meFragment!=null){
                                meFragment.updateRedPoint();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpError errCode, String json) {

                    }
                },
                new TypeToken<JsonModel<UnreadModel>>() {
                }.getType(),
                RequestMethod.GET
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the external-storage request code is handled. A non-empty result whose first entry
        // is granted starts UpgradeManager's update function; anything else shows a failure toast.
        switch (requestCode) {
            case UpgradeManager.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showToast(this, "权限申请成功");
                    UpgradeManager.startUpdateFunction(this);
                } else {
                    ToastUtils.showToast(this, "权限申请失败,如有需要请到设置中打开");
                }
            }
        }
    }
}
