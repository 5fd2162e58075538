/*
 * Builds the home screen as an XListView whose content is a stack of header views separated by
 * colored spacer views: an entry area, point trading, a top banner carousel, a new-user offer and
 * an information block. A dismissible notice bar and a new-user guide button sit alongside the
 * list. Once the activity is created, the fragment fetches the top and bottom banner lists and the
 * notice, and starts a timer that refreshes the point trading view on the main thread every 10
 * seconds. Cached top banners from HomeCache fill the carousel before the network replies, and
 * each successful banner reply is written back to that cache. Pull-to-refresh re-requests both
 * banner lists, and the timer is restarted in onResume and cancelled in onStop.
 */
package com.quanetro.exchange.business.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.activity.ComingSoonActivity;
import com.quanetro.exchange.business.home.activity.NewUserGuideActivity;
import com.quanetro.exchange.business.home.adapter.HomeAdapter;
import com.quanetro.exchange.business.home.cache.HomeCache;
import com.quanetro.exchange.business.home.request.model.BannerModel;
import com.quanetro.exchange.business.home.request.model.NoticeModel;
import com.quanetro.exchange.business.home.view.HomeEntryView;
import com.quanetro.exchange.business.home.view.HomeInformationView;
import com.quanetro.exchange.business.home.view.HomeNewUserRightsView;
import com.quanetro.exchange.business.home.view.HomeNoticeView;
import com.quanetro.exchange.business.home.view.HomePointTransactionView;
import com.quanetro.exchange.business.message.manager.RedPointManager;
import com.quanetro.exchange.business.startpage.cache.StartPageCache;
import com.quanetro.exchange.common.base.BaseFragment;
import com.quanetro.exchange.common.remote.CmsUrl;
import com.quanetro.exchange.common.remote.HttpError;
import com.quanetro.exchange.common.remote.HttpHandler;
import com.quanetro.exchange.common.remote.RequestClient;
import com.quanetro.exchange.common.remote.RequestHelper;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.quanetro.exchange.common.util.ScreenUtil;
import com.quanetro.exchange.common.widget.banner.AdBannerView;
import com.quanetro.exchange.common.widget.xlistview.XListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment {
    /**
     * Adapter over itemList; notifyDataSetChanged is called on it after the cache read and after
     * each successful banner reply.
     */
    private HomeAdapter adapter;
    private HomeEntryView homeEntryView;
    /**
     * Set by the host through setClickHomeTabListener and may still be null, so the entry view's
     * callback checks it before forwarding.
     */
    private ClickHomeTabListener clickHomeTabListener;

    public void setClickHomeTabListener(ClickHomeTabListener clickHomeTabListener) {
        this.clickHomeTabListener = clickHomeTabListener;
    }

    /**
     * Created by startTimer and set back to null by stopTimer, so null means no refresh is
     * scheduled; onResume relies on this to start it again after onStop.
     */
    private Timer timer;
    private AdBannerView topBannerView;
    private XListView listView;
    private List<BannerModel> itemList;
    private HomeInformationView homeInformationView;
    private HomePointTransactionView homePointTransactionView;
    private HomeNewUserRightsView homeNewUserRightsView;
    private HomeNoticeView homeNoticeView;

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_home_fragment, null);
        // ivNewUser is assigned here although its field is declared further down; its visibility
        // is decided later in onResume and setIvNewUser.
        ivNewUser = (ImageView) view.findViewById(R.id.iv_homeFragment_newUser);
        ivNewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), NewUserGuideActivity.class));
            }
        });
        listView = (XListView) view.findViewById(R.id.lv_list);
        itemList = new ArrayList<BannerModel>();
        adapter = new HomeAdapter(getActivity(), itemList);
        //添加公告
        homeNoticeView = (HomeNoticeView) view.findViewById(R.id.myView_notice);
        homeNoticeView.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeNoticeView.setVisibility(View.GONE);
            }
        });
        // The notice stays hidden until requestNotice gets content; the cancel listener above
        // hides it again.
        homeNoticeView.setVisibility(View.GONE);
        //      添加分割栏
        listView.addHeaderView(getDividerView());
        //        添加功能区
        homeEntryView = new HomeEntryView(getContext());
        homeEntryView.setChangeHomeTabListener(new HomeEntryView.ChangeHomeTabListener() {
            @Override
            public void changHomeTab() {
                    if(clickHomeTabListener != null){
                        clickHomeTabListener.changTab();
                    }
            }
        });
        // Header views appear in the order they are added, so the order of these addHeaderView
        // calls is the top-to-bottom layout: divider, entry area, divider, point trading, divider,
        // banner, divider, new-user offer, divider, information, then a 36 dp divider.
        listView.addHeaderView(homeEntryView);
//        添加分割栏
        listView.addHeaderView(getDividerView());
//        添加积分交易
        homePointTransactionView = new HomePointTransactionView(getContext());
        listView.addHeaderView(homePointTransactionView);
//        添加分割栏
        listView.addHeaderView(getDividerView());
//        添加头部banner
        topBannerView = (AdBannerView) inflater.inflate(R.layout.home_list_header_banner, null);
        List<BannerModel> list = new ArrayList<BannerModel>();
        // Starts with an empty list so the carousel has data before anything loads;
        // loadFromCacheIfNeeded and requestBanner replace it.
        topBannerView.setData(list);
        topBannerView.setOnItemClickListener(new AdBannerView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String url) {
            }
        });
        listView.addHeaderView(topBannerView);
//        添加分割栏
        listView.addHeaderView(getDividerView());
//        添加新用户专享
        homeNewUserRightsView = new HomeNewUserRightsView(getContext());
        homeNewUserRightsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), ComingSoonActivity.class);
                intent.putExtra("title", "新用户积分交易专享");
                startActivity(intent);
            }
        });
        listView.addHeaderView(homeNewUserRightsView);
//        添加分割栏
        listView.addHeaderView(getDividerView());
//        添加咨讯内容
        homeInformationView = new HomeInformationView(getContext());
        listView.addHeaderView(homeInformationView);
//        添加分割栏
        listView.addHeaderView(getDividerView(36));
        //        列表设置
        listView.showHeader(true);
        // The pull header is used but the load-more footer is not, which is why onFooterTriggerd
        // is empty.
        listView.showFooter(false);
        // A pull-down fires both banner requests, but only requestBanner's callbacks call
        // headerFinished. The refresh indicator therefore ends when the top banner request
        // finishes, whatever happens to the bottom one.
        listView.setCallback(new XListView.Callback() {
            @Override
            public void onHeaderTriggerd() {
                requestBanner();
                requestPromotions();
            }

            @Override
            public void onFooterTriggerd() {

            }
        });
        listView.setAdapter(adapter);
        // Runs after setAdapter, so the notifyDataSetChanged inside reaches the attached adapter
        // and cached banners show before the requests from onActivityCreated return.
        loadFromCacheIfNeeded();
        return view;
    }

    /**
     * Standard 10 dp spacer; only the last header uses the 36 dp variant.
     */
    private View getDividerView() {
        return getDividerView(10);
    }

    private View getDividerView(int dp) {
        View divider = new View(getContext());
        // AbsListView.LayoutParams is used because the spacer is added as a list header. Its width
        // fills the list, and its height in dp goes through ScreenUtil.dipToPixel: 10 for normal
        // dividers, 36 for the last one.
        divider.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dipToPixel(dp)));
        divider.setBackgroundColor(getResources().getColor(R.color.C16));
        return divider;
    }

    private void loadFromCacheIfNeeded() {
        // A null or empty cache leaves the empty list set in getContentView in place; only a
        // non-empty list replaces it.
        List<BannerModel> topBannersList = HomeCache.getInstance().getTopBanners();
        if (topBannersList != null && !topBannersList.isEmpty()) {
            topBannerView.setData(topBannersList);
        }
        List<BannerModel> bottomBannersList = HomeCache.getInstance().getBottomBanners();
        if (bottomBannersList != null && !bottomBannersList.isEmpty()) {
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both banner queries hit the same CMS URL with page=index and differ only in position: 1
        // is the top carousel, 2 the bottom banners.
        requestBanner();
        requestPromotions();
        requestNotice();
        // First start; the onResume that follows sees a non-null timer and does not schedule a
        // second task.
        startTimer();
    }

    /**
     * 获取首页顶部banner
     */
    private void requestBanner() {
        // Each showLoading here is paired with a dismissLoading in both onSuccess and onFailure.
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("page", "index");
        map.put("position", "1");
        RequestClient.request(getActivity(), CmsUrl.QUERY_PIC_BAR.getUrl(), map, new HttpHandler<JsonModel<List<BannerModel>>>() {
            @Override
            public void onSuccess(JsonModel<List<BannerModel>> rsp) {
                dismissLoading();
                // An unsuccessful response leaves the carousel and the cache untouched, but
                // headerFinished(true) below still runs.
                if (rsp.isSuccess()) {
                    List<BannerModel> list = rsp.getData();
                    topBannerView.setData(list);
                    // The saved list is what loadFromCacheIfNeeded shows the next time the view is
                    // built.
                    HomeCache.getInstance().saveTopBanners(list);
                    adapter.notifyDataSetChanged();
                }
                listView.headerFinished(true);
            }

            @Override
            public void onFailure(HttpError errCode, String json) {
                // A failed request ends the pull-to-refresh with false; the banners already shown
                // stay.
                dismissLoading();
                //刷新失败,停止刷新
                listView.headerFinished(false);
            }
        }, new TypeToken<JsonModel<List<BannerModel>>>() {
        }.getType(), RequestMethod.GET);
    }

    /**
     * 获取首页底部banner
     */
    private void requestPromotions() {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("page", "index");
        map.put("position", "2");
        RequestClient.request(getActivity(), CmsUrl.QUERY_PIC_BAR.getUrl(), map, new HttpHandler<JsonModel<List<BannerModel>>>() {
            @Override
            public void onSuccess(JsonModel<List<BannerModel>> rsp) {
                dismissLoading();
                if (rsp.isSuccess()) {
                    List<BannerModel> list = rsp.getData();
                    // The bottom list is only written to HomeCache; this reply does not set any
                    // view.
                    HomeCache.getInstance().saveBottomBanners(list);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpError errCode, String json) {
                dismissLoading();
            }
        }, new TypeToken<JsonModel<List<BannerModel>>>() {
        }.getType(), RequestMethod.GET);
    }

    /**
     * Public so the host can refresh the badge after message state changes; the null check covers
     * calls made before getContentView creates the entry view.
     */
    public void updateRedPoint() {
     if (homeEntryView != null) {
         homeEntryView.showReadPoint(RedPointManager.INSTANCE.hasNewMessage());
     }
    }

    private void requestNotice(){
        Map<String, String> map = new HashMap<>();
        // Unlike the banner requests, the notice request passes its map through
        // RequestHelper.getRequestSign before sending.
        RequestHelper.getRequestSign(map);
        RequestClient.request(getActivity(), CmsUrl.QUERY_ANNOUNCEMENT.getUrl(), map, new HttpHandler<JsonModel<NoticeModel>>() {
            @Override
            public void onSuccess(JsonModel<NoticeModel> rsp) {
                if(rsp.isSuccess() && rsp!=null && rsp.getData()!=null){
                    // The notice becomes visible only after a successful reply with data; a failed
                    // request leaves it hidden.
                    homeNoticeView.setContent(rsp.getData().getContent());
                    homeNoticeView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpError errCode, String json) {
            }
        }, new TypeToken<JsonModel<NoticeModel>>() {
        }.getType(), RequestMethod.GET);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume: the guide button is hidden while StartPageCache reports a first
        // open and shown otherwise.
        if (StartPageCache.getInstance().isFirstOpen()) {
            ivNewUser.setVisibility(View.GONE);
        } else {
            ivNewUser.setVisibility(View.VISIBLE);
        }
        updateRedPoint();
        // timer is null after onStop, so coming back restarts the 10-second refresh.
        if (timer == null) startTimer();
    }

    /**
     * Implemented by the host; changTab is called when the entry view asks for a tab switch.
     */
    public interface ClickHomeTabListener{
         void changTab();
    }

    private ImageView ivNewUser;
    /**
     * The null check covers calls made before getContentView assigns ivNewUser; the next onResume
     * overwrites this setting.
     */
    public void setIvNewUser(boolean isVisible){
        if(ivNewUser!=null){
            if(isVisible){
                ivNewUser.setVisibility(View.VISIBLE);
            }else{
                ivNewUser.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here stops updateSeedingView from being posted while the fragment is stopped.
        stopTimer();
    }

    private void startTimer() {
        if(timer ==null){
            timer = new Timer();
        }
        // The first run comes after 10*1000 = 10 000 ms and then repeats every 10 000 ms.
        // TimerTask runs on the Timer's background thread, so the view update is posted to a
        // Handler on the main looper.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(homePointTransactionView!=null){
                            homePointTransactionView.updateSeedingView();
                        }
                    }
                });
            }
        }, 10*1000, 10*1000);
    }

    private void stopTimer() {
        if(timer!=null){
            // A cancelled Timer cannot schedule again, so the field is cleared and startTimer
            // creates a new one.
            timer.cancel();
            timer=null;
        }
    }
}
