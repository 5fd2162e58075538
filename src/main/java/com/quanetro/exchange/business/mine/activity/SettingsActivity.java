/*
 * Hosts the settings menu. Its rows open the feedback and about screens or ask to clear the cache,
 * and a logout button appears only for a logged-in user. Confirming logout sends a logout request
 * carrying the push id, then at once runs the local logout and closes the screen without waiting
 * for the reply. The about label gets a suffix outside the production environment.
 */
package com.quanetro.exchange.business.mine.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.exchange.Config;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.login.utils.LoginUtils;
import com.quanetro.exchange.business.mine.request.model.LogoutModel;
import com.quanetro.exchange.common.base.BaseActivity;
import com.quanetro.exchange.common.remote.HttpError;
import com.quanetro.exchange.common.remote.HttpHandler;
import com.quanetro.exchange.common.remote.RequestClient;
import com.quanetro.exchange.common.remote.RequestHelper;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.quanetro.exchange.common.widget.dialog.CommonTwoButtonDialog;
import com.google.gson.reflect.TypeToken;
import com.mrocker.push.PushManager;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BaseActivity {
    private LinearLayout llytFeedback;
    private LinearLayout llytClearCache;
    private LinearLayout llytAbout;
    private TextView tvFeedbackArrow;
    private TextView tvClearCacheArrow;
    private TextView tvAboutArrow;
    private TextView tvAbout;
    private Button btnLogout;

    /**
     * Set by the first confirmed cache clear; while it is true, later confirmations close the
     * dialog without showing the success message again.
     */
    private boolean hasClearCache = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_settings_activity);

        getTitleBar().setTitle("设置");

        llytFeedback = (LinearLayout) findViewById(R.id.llyt_settings_feedback);
        llytClearCache = (LinearLayout) findViewById(R.id.llyt_settings_clearCache);
        llytAbout = (LinearLayout) findViewById(R.id.llyt_settings_about);

        llytFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, FeedbackActivity.class));
            }
        });
        llytClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCacheDialog();
            }
        });
        llytAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
            }
        });

        // A single icon font instance loaded from assets is shared by the three arrow views.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "fonts/iconfont.ttf");
        tvFeedbackArrow = (TextView) findViewById(R.id.tv_settings_feedback_arrow);
        tvClearCacheArrow = (TextView) findViewById(R.id.tv_settings_clearCache_arrow);
        tvAboutArrow = (TextView) findViewById(R.id.tv_settings_about_arrow);
        tvAbout = (TextView) findViewById(R.id.tv_settings_about);
        tvFeedbackArrow.setTypeface(iconfont);
        tvClearCacheArrow.setTypeface(iconfont);
        tvAboutArrow.setTypeface(iconfont);

        // Outside production the label reads "关于 测试环境", marking a test build on this screen; in
        // production it is just "关于".
        tvAbout.setText("关于" + (Config.ENVIRONMENT.isProd() ? "" : " 测试环境"));

        btnLogout = (Button) findViewById(R.id.btn_settings_logout);
        // Visibility is decided once in onCreate, so it reflects the login state at the moment
        // this screen opened.
        if (UserSession.INSTANCE.isLogin()) {
            btnLogout.setVisibility(View.VISIBLE);
        } else {
            btnLogout.setVisibility(View.GONE);
        }
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();

            }
        });
    }

    /**
     * 退出登录弹框
     */
    private void showLogoutDialog() {
        CommonTwoButtonDialog dialog = new CommonTwoButtonDialog(this);
        // Only the confirm listener is supplied; passing null for the other button leaves that
        // button's behavior to CommonTwoButtonDialog.
        dialog.setDialog("确认要退出登录吗", "", "", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
                dialog.dismiss();
            }
        }, null);
        dialog.show();
    }

    /**
     * 退出登录
     */
    private void logout() {
        Map<String, String> map = new HashMap<>();
        // The push id from PushManager is sent as the token, with token_type fixed to "android".
        map.put("token", PushManager.getPushId(this));
        map.put("token_type", "android");
        RequestHelper.getRequestSign(map);
        // Both callbacks are empty, so neither success nor failure of this request changes what
        // happens next.
        RequestClient.request(this, ServerUrl.MOBILE_LOGOUT.getUrl(), map, new HttpHandler<JsonModel<LogoutModel>>() {
            @Override
            public void onSuccess(JsonModel<LogoutModel> rsp) {
            }

            @Override
            public void onFailure(HttpError errCode, String json) {
            }
        }, new TypeToken<JsonModel<LogoutModel>>() {
        }.getType(), RequestMethod.POST);

        // Runs right after request is called rather than inside a callback, so local logout and
        // closing the screen happen whatever the server replies.
        LoginUtils.LogoutSuccess(this);

        finish();
    }

    /**
     * Asks for confirmation first; cancelling the dialog leaves hasClearCache unchanged.
     */
    private void clearCacheDialog() {
        CommonTwoButtonDialog dialog = new CommonTwoButtonDialog(this);
        dialog.setDialog("确认要清理缓存吗", "", "", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasClearCache) {
                    hasClearCache = true;
                    showCommonDialog("清除缓存成功");
                }
                dialog.dismiss();
            }
        }, null);
        dialog.show();
    }
}
