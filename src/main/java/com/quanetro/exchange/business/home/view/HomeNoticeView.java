/*
 * Inflates a one-line notice bar with an icon, a text line and a close control, with the icon and
 * close views drawn in the icon font. The host supplies the close action through setCancelListener
 * and the text through setContent.
 */
package com.quanetro.exchange.business.home.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;

public class HomeNoticeView extends LinearLayout {

    private TextView tvIcon;
    private TextView tvContent;
    private TextView tvCancel;

    public HomeNoticeView(Context context) {
        super(context);
        init(context);
    }

    public HomeNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.home_notice_view, this);
        tvIcon = (TextView) findViewById(R.id.tv_home_notice_icon);
        tvContent = (TextView) findViewById(R.id.tv_home_notice_content);
        tvCancel = (TextView) findViewById(R.id.tv_home_notice_cancel);
        // A TextView runs a marquee only while selected or focused, so this lets long notices
        // scroll when the layout enables marquee ellipsizing.
        tvContent.setSelected(true);

        Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
        tvIcon.setTypeface(iconfont);
        tvCancel.setTypeface(iconfont);
    }

    public void setCancelListener(View.OnClickListener onClickListener) {
        // The guard only matters if this is called before init has assigned tvCancel; passing null
        // removes a previously set listener.
        if (tvCancel != null) {
            tvCancel.setOnClickListener(onClickListener);
        }
    }

    public void setContent(String content) {
        if (tvContent != null) {
            tvContent.setText(content);
            // Focus is requested after new text is set, alongside the earlier selection, so the
            // marquee conditions still hold for the new content.
            tvContent.requestFocus();
        }
    }
}
