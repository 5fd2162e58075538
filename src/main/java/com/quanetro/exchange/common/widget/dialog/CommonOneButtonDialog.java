/*
 * Single-button message dialog: the constructor inflates either a default centered layout or a
 * caller-supplied one and binds the title, content and confirm views, then setDialog fills them
 * before the dialog is shown. Empty text falls back to the base class default strings. The confirm
 * button closes the dialog unless a caller listener replaces that action.
 */
package com.quanetro.exchange.common.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quanetro.exchange.R;

public class CommonOneButtonDialog extends BasicDialog {

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvConfirm;

    public CommonOneButtonDialog(Context context, int layout, int style, int gravity) {
        super(context, layout, style, gravity);
        initView();
    }

    public CommonOneButtonDialog(Context context) {
        super(context, R.layout.dialog_common_one_button, R.style.dialog, Gravity.CENTER);
        initView();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_dialog_oneButton_title);
        tvContent = (TextView) findViewById(R.id.tv_dialog_oneButton_content);
        tvConfirm = (TextView) findViewById(R.id.tv_dialog_oneButton_confirm);

        // Closing the dialog is only the default action; a non-null listener passed to setDialog
        // overwrites it, so that listener must call dismiss itself if the dialog should close.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    //默认显示title
    public void setDialog(String title, String content, String confirm, View.OnClickListener listener) {
        setDialog(true, title, content, confirm, listener);
    }

    public void setDialog(boolean ifTitle, String title, String content, String confirm, View.OnClickListener listener) {
        if (ifTitle) {
            tvTitle.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            } else {
                tvTitle.setText(STRING_DIALOG_DEFAULT_TITLE);
            }
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        // Empty or null content hides the body entirely instead of leaving a blank line.
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
            tvContent.setVisibility(View.VISIBLE);
        } else {
            tvContent.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(confirm)) {
            tvConfirm.setText(confirm);
        } else {
            tvConfirm.setText(STRING_DIALOG_DEFAULT_CONFIRM);
        }
        // A null listener leaves the previously set click handler in place, normally the dismiss
        // one from initView.
        if (listener != null) {
            tvConfirm.setOnClickListener(listener);
        }
    }
}
