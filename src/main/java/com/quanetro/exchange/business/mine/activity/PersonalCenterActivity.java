/*
 * Shows the user's display name and gender, and opens the nickname or gender editor when a row is
 * tapped. The values are read from UserSession in onResume rather than onCreate. Because of that,
 * returning from an editor that saved a change shows the new value without restarting this screen.
 */
package com.quanetro.exchange.business.mine.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.common.base.BaseActivity;

public class PersonalCenterActivity extends BaseActivity {
    private LinearLayout llytUserName;
    private LinearLayout llytSex;
    private TextView tvUserName;
    private TextView tvSex;
    private TextView tvUserNameArrow;
    private TextView tvSexArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_personal_center_activity);

        getTitleBar().setTitle("个人中心");

        llytUserName = (LinearLayout) findViewById(R.id.llyt_personalCenter_userName);
        llytUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonalCenterActivity.this, ChangeUserNameActivity.class));
            }
        });
        llytSex = (LinearLayout) findViewById(R.id.llyt_personalCenter_sex);
        llytSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonalCenterActivity.this, ChangeUserSexActivity.class));
            }
        });

        tvUserName = (TextView) findViewById(R.id.tv_personalCenter_userName);
        tvSex = (TextView) findViewById(R.id.tv_personalCenter_sex);

        tvUserNameArrow = (TextView) findViewById(R.id.tv_personalCenter_userName_arrow);
        tvSexArrow = (TextView) findViewById(R.id.tv_personalCenter_sex_arrow);

        // Both arrow views are given the bundled icon font loaded from assets.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "fonts/iconfont.ttf");
        tvUserNameArrow.setTypeface(iconfont);
        tvSexArrow.setTypeface(iconfont);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An empty nickname falls back to the phone number, the same rule the nickname editor uses
        // to pre-fill its field.
        if (TextUtils.isEmpty(UserSession.INSTANCE.getUserNickName())) {
            tvUserName.setText(UserSession.INSTANCE.getUserPhoneNumber());
        } else {
            tvUserName.setText(UserSession.INSTANCE.getUserNickName());
        }
        // The stored gender code is turned into display text by UserSession.getUserGenderString
        // before being shown.
        tvSex.setText(UserSession.getUserGenderString(UserSession.INSTANCE.getUserGender()));
    }
}
