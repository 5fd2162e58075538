/*
 * Inflates the new-user rights panel and gives its arrow text view the icon font, so the arrow
 * text renders as a glyph from that font.
 */
package com.quanetro.exchange.business.home.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;

public class HomeNewUserRightsView extends LinearLayout {
    private TextView tvArrow;

    public HomeNewUserRightsView(Context context) {
        super(context);
        init(context);
    }

    public HomeNewUserRightsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.home_new_user_rights_view, this);
        tvArrow = (TextView) findViewById(R.id.tv_settings_feedback_arrow);
        // Loaded from assets on every init, so each instance creates its own Typeface;
        // Typeface.createFromAsset throws if the asset path cannot be found.
        Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
        tvArrow.setTypeface(iconfont);
    }
}
