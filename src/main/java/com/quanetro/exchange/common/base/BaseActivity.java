/*
 * Base for the app's activities: every view passed to a setContentView overload is placed inside a
 * freshly inflated SwipeLayout that holds a TitleBar and a content frame, and a hidden LoadingView
 * is added over the whole window. A local broadcast receiver handles two actions. A swipe
 * broadcast scrolls every listening activity except the one named in the intent by a fraction of
 * the screen width, so the pages behind move with the swiped page. A kill broadcast finishes the
 * activity whose class matches exactly. mLayout, titleBar and loadingView are only set once
 * setContentView has run, so the swipe, title and loading methods depend on that call.
 */
package com.quanetro.exchange.common.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quanetro.exchange.MyApplication;
import com.quanetro.exchange.R;
import com.quanetro.exchange.common.base.titlebar.TitleBar;
import com.quanetro.exchange.common.util.ScreenUtil;
import com.quanetro.exchange.common.widget.SwipeLayout;
import com.quanetro.exchange.common.widget.dialog.CommonOneButtonDialog;
import com.quanetro.exchange.common.widget.loading.LoadingView;

/**
 * Activity父类
 *
 */
public abstract class BaseActivity extends FragmentActivity {

	//滑动关闭页面Action标识
	public static final String ON_ACTIVITY_SWIPE = "activity_swipe";
	//杀死页面Action标识
	public static final String KILL_ACTIVITY = "kill_activity";

	
	/**
	 * Extra key for the class name of the activity being swiped; the receiver compares it with
	 * getClass().getName() so the swiped page does not offset itself.
	 */
	public static final String CUR_SWIPE_ACTIVITY = "curSwipeActivity";
	/**
	 * Extra key for the swiped page's current scroll x; a missing extra reads as 0, which resets
	 * the offset.
	 */
	public static final String CUR_SWIPE_X = "curSwipeX";
	/**
	 * Extra key holding a Class object, which travels as a Serializable extra.
	 */
	public static final String KILL_ACTIVITY_CLS = "kill_activity_cls";
	/**
	 * Root view built by setContentView; each call replaces it.
	 */
	public SwipeLayout mLayout;
	private int mScreenWidth;
	protected String pageId = "";
	private LoadingView loadingView;	

	private TitleBar titleBar; 	
	/**接收广播的类,用来接收滑动页面和杀死页面广播*/
	private BroadcastReceiver mReceiver = null;

	
	public String getPageId() {
		return pageId;
	}
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
			
		// Activity跟随页面设置状态栏颜色,适配5.0以上
	      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	          Window window = getWindow();
	          // The status bar colour is fixed here. setStatusBarColor exists only from API 21,
	          // which is why the version check and @SuppressLint are needed.
	          window.setStatusBarColor(0xFF1B2128);
	      }
		
		// Runs before any content is set, because subclasses call setContentView only after
		// super.onCreate returns, and Android rejects window features requested after content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
		
		//注册广播
		IntentFilter filter = new IntentFilter(ON_ACTIVITY_SWIPE);
		filter.addAction(KILL_ACTIVITY);

	
		// Cached once here and used by the swipe offset calculation below.
		mScreenWidth = ScreenUtil.getScreenWidth(this);
		mReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent){
				//如果是滑动页面Action,则动态设置离上一屏幕左边距离
				if(intent.getAction().equals(ON_ACTIVITY_SWIPE)){

					String currActivity = intent.getStringExtra(CUR_SWIPE_ACTIVITY);
					int curScrollX = intent.getIntExtra(CUR_SWIPE_X, 0);

					if(!BaseActivity.this.getClass().getName().equals(currActivity)){
						// Example: with screen width 1080 and curScrollX 200 the offset is
						// (1080-200)/4 = 220, so this page is scrolled 220 px. When curScrollX is
						// 0 the page is placed back at 0 instead of at width/4.
						int offsetX = curScrollX == 0 ? 0 : (mScreenWidth - curScrollX)/4;
						mLayout.scrollTo(offsetX, 0);
					}
					
				}
				//杀死页面Action
				if(intent.getAction().equals(KILL_ACTIVITY)){
					// The match uses equals on the exact class, so a subclass of the named class
					// is not finished.
					Class<?> cls = (Class<?>) intent.getSerializableExtra(KILL_ACTIVITY_CLS);
					if(cls != null && cls.equals(BaseActivity.this.getClass())){						
						finish();
					}
				}

			}
		};
		// Paired with the unregister in onDestroy. The receiver lives as long as the activity and
		// hears only this app's local broadcasts.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
		//向application记录当前activity
		MyApplication.getInstance().addActivity(this);
		
		
	}  

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null parent drops the layout root's own layout params. The
		// single-argument overload then supplies MATCH_PARENT for both dimensions.
		View contentView = LayoutInflater.from(this).inflate(layoutResID,
				null);
		setContentView(contentView);
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// All overloads end here. Each call inflates a new common_layout, so mLayout and titleBar
		// always refer to the most recent call.
		mLayout = (SwipeLayout)LayoutInflater.from(
                this).inflate(R.layout.common_layout, null);		

		FrameLayout flytContent = (FrameLayout) mLayout.findViewById(R.id.flyt_content);
		flytContent.addView(view);
		titleBar = (TitleBar) mLayout.findViewById(R.id.tb_title_bar);
		titleBar.setBackButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleBarBackPressed();
			}
		});
		// The null check in initLoading means repeated setContentView calls still add only one
		// LoadingView to the window.
		initLoading();
		// The resulting hierarchy is SwipeLayout, then flyt_content, then the caller's view, and
		// it uses the caller's params.
		super.setContentView(mLayout, params);
	}

	private void initLoading() {
		if (loadingView == null) {
			loadingView = new LoadingView(this);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			loadingView.setVisibility(View.GONE);
			loadingView.setClickable(false);
			// Attaching to the decor view places the overlay above both the title bar and the
			// content.
			ViewGroup viewGroup = (ViewGroup) this.getWindow().getDecorView();
			viewGroup.addView(loadingView, params);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Uses the same LocalBroadcastManager instance as the registration in onCreate.
		if(mReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	/**
	 * 这段代码的作用是保持app在软字体的情况下不受影响
	 */
	@Override
	public Resources getResources() {
		// This runs on every call. Each time it resets a fresh Configuration to its defaults
		// (including font scale 1) and applies it, so text sizes do not follow the system font
		// size setting. If that step throws, the unmodified resources are returned.
		Resources res = null;
		try{
			res = super.getResources();
			Configuration c = new Configuration();
			c.setToDefaults();
			res.updateConfiguration(c, res.getDisplayMetrics());
		}catch(Exception e){
			res = super.getResources();
		}
		return res;
	}	

	/**
	 * 设置是否支持手势返回 左右滑动关闭页面是否有效
	 * @param isSupportSwipeOut
	 */
	public void isSupportSwipeOut(boolean isSupportSwipeOut){
		// Needs mLayout, so it must be called after setContentView.
		mLayout.isSupportSwipeOut(isSupportSwipeOut);
	}
	public TitleBar getTitleBar() {
		return titleBar;
	}
	
	/**
	 * This is an overridable hook. By default the title-bar back button and the hardware back key
	 * behave the same way.
	 */
	public void onTitleBarBackPressed() {
		onBackPressed();
	}

	// 通用返回按钮
	public void goBack(View v) {
		onBackPressed();
	}

	// 通用单按钮弹窗
	public void showCommonDialog(String msg) {
		CommonOneButtonDialog dialog = new CommonOneButtonDialog(this);
		// The dialog shows only the message: title and button text are empty and no listener is
		// set.
		dialog.setDialog("", msg,"", null);
		dialog.show();		
	}

	public void showLoading() {

		loadingView.show();
	}

	public void showModalLoading() {

		loadingView.showModal();
	}

	public void dismissLoading() {
		loadingView.hide();
	}

	@Override
	public void onBackPressed() {
		// Back first dismisses a modal loading overlay and stays on the page. A non-modal overlay
		// does not block leaving the page.
		if (loadingView != null && loadingView.isModalShowing()) {
			loadingView.hide();
		} else {
			super.onBackPressed();
		}
	}


	
}
