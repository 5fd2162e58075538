/*
 * Pull-to-refresh header for a list: a layout inflated into a bottom-aligned container whose
 * height starts at 0 and is set from outside through setVisiableHeight. setState moves the header
 * between normal, ready, refreshing, success and fail, swapping the arrow for a progress bar,
 * flipping the arrow with rotate animations and changing the hint text. A successful refresh
 * records the current time, and setTimeView shows it as a last-update label through a formatter
 * shared by all headers.
 */
package com.quanetro.exchange.common.widget.xlistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 列表的Header
 */
public class XListViewHeader extends LinearLayout {

	/**
	 * Unknown values fall into the arrow-visible branch and the switch default, and still become
	 * curState.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;
	public static final int STATE_SUCCESS = 3;
	public static final int STATE_FAIL = 4;

	private int curState = STATE_NORMAL;

	private LinearLayout container;
	private RelativeLayout contentView;
	private TextView hintView;
	private TextView timeView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;

	private Animation rotateUpAnim;
	private Animation rotateDownAnim;

	private final int ROTATE_ANIM_DURATION = 180;

	/**
	 * The last height given to setVisiableHeight, never negative.
	 */
	private int visiableHeight;

	private static final int DEFAULT_HINT_COLOR = 0xff333333;
	private static final int DEFAULT_TIME_COLOR = 0xff666666;

	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat sSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private Date date = null;
	/**
	 * 0 means there has been no successful refresh yet; setTimeView hides the time label while it
	 * is 0.
	 */
	private long lastUpdateTime = 0;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 初始化
	 * @param context
	 */
	private void initView(Context context) {
		date = new Date();
		// Height 0 keeps the header collapsed until setVisiableHeight enlarges it; gravity BOTTOM
		// keeps the content pinned to the bottom edge as it grows.
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(container, lp);
		setGravity(Gravity.BOTTOM);

		contentView = (RelativeLayout) findViewById(R.id.xlistview_header_content);
		arrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		hintView.setTextColor(DEFAULT_HINT_COLOR);
		timeView = (TextView) findViewById(R.id.xlistview_header_time);
		timeView.setTextColor(DEFAULT_TIME_COLOR);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

		// Rotates about the arrow's centre; fillAfter keeps the flipped angle after the animation
		// ends, and rotateDownAnim turns it back from -180 to 0.
		rotateUpAnim = new RotateAnimation(0.0f, -180.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		rotateUpAnim.setFillAfter(true);

		rotateDownAnim = new RotateAnimation(-180.0f, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		rotateDownAnim.setFillAfter(true);

		// 刚开始不显示
		visiableHeight = container.getHeight();
	}

	/**
	 * 设置当前状态
	 * @param state Header的状态
	 */
	public void setState(int state) {
		// Repeating the current state is a no-op, so repeated calls do not restart the arrow
		// animation.
		if (state == curState) {
			return;
		}

		// Visibility is set first: refreshing shows only the progress bar, success and fail hide
		// both, and every other state shows only the arrow.
		if (state == STATE_REFRESHING) {
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else if (state == STATE_SUCCESS || state == STATE_FAIL) {
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		} else {
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch(state){
		case STATE_NORMAL: // 正常状态
			// Rotates back down only if the arrow was flipped up in READY.
			if (curState == STATE_READY) {
				arrowImageView.startAnimation(rotateDownAnim);
			}
			if (curState == STATE_REFRESHING) {
				arrowImageView.clearAnimation();
			}
			hintView.setText(R.string.xlistview_header_hint_normal);
			setTimeView(lastUpdateTime);
			break;
		case STATE_READY: // 可刷新
			if (curState != STATE_READY) {
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(rotateUpAnim);
				hintView.setText(R.string.xlistview_header_hint_ready);
			}
			setTimeView(lastUpdateTime);
			break;
		case STATE_REFRESHING: // 刷新中
			hintView.setText(R.string.xlistview_header_hint_loading);
			setTimeView(lastUpdateTime);
			break;
		case STATE_SUCCESS: // 刷新成功
			hintView.setText(R.string.xlistview_footer_hint_success);
			// Only success updates the timestamp; fail leaves it unchanged.
			lastUpdateTime = System.currentTimeMillis();
			setTimeView(lastUpdateTime);
			break;
		case STATE_FAIL: // 刷新失败
			hintView.setText(R.string.xlistview_footer_hint_fail);
			// The label stays hidden until a later state calls setTimeView with a positive time.
			timeView.setVisibility(View.GONE);
			break;
		default:
		}

		// Updated last so the switch above can still compare against the previous state.
		curState = state;
	}

	/**
	 * 设置Header的高度
	 * @param height 期望的Header高度
	 */
	public void setVisiableHeight(int height) {
		// Example: -20 becomes 0, fully collapsing the header.
		if (height < 0) {
			height = 0;
		}
		visiableHeight = height;
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	/**
	 * 获取visiable高度
	 * @return
	 */
	public int getVisiableHeight() {
		return visiableHeight;
	}

	/**
	 * 获取Header实际高度
	 * @return 实际高度
	 */
	public int getContentHeight() {
		// The laid-out height of the inflated content, independent of the container's current
		// visible height; it is 0 before layout.
		return contentView.getHeight();
	}

	/**
	 * 设置Header的可见性
	 * @param visibility
	 */
	public void setContentVisibility(int visibility) {
		contentView.setVisibility(visibility);
	}

	/**
	 *获取当前是否处于刷新状态
	 * @return 是否刷新
	 */
	public boolean isRefreshing() {
		return curState == STATE_REFRESHING;
	}
	
	private void setTimeView(long lastUpdate) {
		// After a success the resource string is filled with the time in yyyy-MM-dd HH:mm form and
		// shown; with 0 the label is hidden.
		if (lastUpdate > 0) {
			date.setTime(lastUpdate);
			String time = getResources().getString(R.string.xlistview_header_last_time, sSDF.format(date));
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(time);
		} else {
			timeView.setVisibility(View.GONE);
		}
	}
	
	public void setHintTextColor(int color) {
		hintView.setTextColor(color);
	}
	
	public void setTimeTextColor(int color) {
		timeView.setTextColor(color);
	}
}
