/*
 * Placeholder screen that shows the common coming-soon layout and uses the title passed in the
 * intent extra PARAM_TITLE for its title bar.
 */
package com.quanetro.exchange.business.common.activity;

import android.content.Intent;
import android.os.Bundle;

import com.quanetro.exchange.R;
import com.quanetro.exchange.common.base.BaseActivity;

public class ComingSoonActivity extends BaseActivity {
    public static final String PARAM_TITLE = "title";
    private String pageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_coming_soon_activity);
        Intent intent = getIntent();
        if (intent != null) {
            pageTitle = intent.getStringExtra(PARAM_TITLE);
        }
        // With no intent or no extra, null is passed as the title.
        getTitleBar().setTitle(pageTitle);
    }
}
