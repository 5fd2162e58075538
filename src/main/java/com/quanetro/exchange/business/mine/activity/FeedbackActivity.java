/*
 * Collects free-text feedback and sends it to the feedback endpoint. A watcher keeps a live
 * "count/300" counter under the input, and the title-bar send button posts the trimmed text when
 * it is not empty. A successful reply shows a confirmation toast and closes the screen, while a
 * server refusal shows the server's message and keeps the text.
 */
package com.quanetro.exchange.business.mine.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.mine.request.model.FeedbackModel;
import com.quanetro.exchange.common.base.BaseActivity;
import com.quanetro.exchange.common.remote.HttpError;
import com.quanetro.exchange.common.remote.HttpHandler;
import com.quanetro.exchange.common.remote.RequestClient;
import com.quanetro.exchange.common.remote.RequestHelper;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.quanetro.exchange.common.util.ToastUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {
    /**
     * This class uses it only for the counter text and the limit toast; nothing here shortens the
     * input itself.
     */
    public static final int MAX_FEEDBACK_LENGTH = 300;
    private EditText etInput;
    private TextView tvInputCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);

        getTitleBar().setTitle("意见反馈");
        getTitleBar().addRightButton("发送").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String feedback = etInput.getText().toString().trim();
                // Text that is empty after trimming, such as only spaces, opens a dialog instead
                // of sending.
                if (!TextUtils.isEmpty(feedback)) {
                    requestFeedback(feedback);
                } else {
                    showCommonDialog("请填写意见信息");
                }
            }
        });

        etInput = (EditText) findViewById(R.id.et_feedback_input);
        etInput.addTextChangedListener(textWatcher);

        tvInputCount = (TextView) findViewById(R.id.tv_feedback_input_count);
        // Starts the counter at "0/300" because the watcher updates it only once the text changes.
        tvInputCount.setText("0/" + MAX_FEEDBACK_LENGTH);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts the characters of the untrimmed text, so leading and trailing spaces are
            // included; typing the 12th character shows "12/300".
            tvInputCount.setText(etInput.getText().toString().length() + "/" + MAX_FEEDBACK_LENGTH);
            // The toast fires only when the length equals the limit exactly, for example going
            // from 299 to 300 characters; lengths above 300 do not trigger it.
            if (s.toString().length() == MAX_FEEDBACK_LENGTH) {
                ToastUtils.showToast(getApplicationContext(), "您已达到最大输入限制");
            }
        }
    };

    private void requestFeedback(String feedback) {
        showModalLoading();
        Map<String, String> map = new HashMap<>();
        map.put("suggestion", feedback);

        RequestHelper.getRequestSign(map);

        RequestClient.request(this, ServerUrl.FEEDBACK.getUrl(), map, new HttpHandler<JsonModel<FeedbackModel>>() {
            @Override
            public void onSuccess(JsonModel<FeedbackModel> rsp) {
                dismissLoading();
                if (rsp.isSuccess()) {
                    feedbackSuccess();
                } else {
                    ToastUtils.showToast(getApplicationContext(), rsp.getInfo());
                }
            }

            @Override
            public void onFailure(HttpError errCode, String json) {
                // On a transport failure only the loading indicator is removed, and the typed text
                // stays for another attempt.
                dismissLoading();
            }
        }, new TypeToken<JsonModel<FeedbackModel>>() {
        }.getType(), RequestMethod.POST);
    }

    private void feedbackSuccess() {
        ToastUtils.showToast(getApplicationContext(), "提交成功");

        finish();
    }
}
