/*
 * Confirm/cancel dialog: construction inflates the layout and wires both buttons to close the
 * dialog, then setDialog fills the title, message and button labels and can swap in caller
 * listeners. The title is always shown, any empty label falls back to the base class default
 * strings, and an empty message hides the message view.
 */
package com.quanetro.exchange.common.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quanetro.exchange.R;

public class CommonTwoButtonDialog extends BasicDialog {

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvConfirm;
    private TextView tvCancel;

    public CommonTwoButtonDialog(Context context, int layout, int style, int gravity) {
        super(context, layout, style, gravity);
        initView();
    }

    public CommonTwoButtonDialog(Context context) {
        super(context, R.layout.dialog_common_two_button, R.style.dialog, Gravity.CENTER);
        initView();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_dialog_twoButton_title);
        tvContent = (TextView) findViewById(R.id.tv_dialog_twoButton_content);
        // Lets long message text scroll inside the text view when dragged.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvConfirm = (TextView) findViewById(R.id.tv_dialog_twoButton_confirm);
        tvCancel = (TextView) findViewById(R.id.tv_dialog_twoButton_cancel);

        // Both buttons close the dialog by default; setDialog replaces each handler only when the
        // matching listener is non-null.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setDialog(String title, String content, String confirm, String cancel, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setText(STRING_DIALOG_DEFAULT_TITLE);
        }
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
        if (!TextUtils.isEmpty(cancel)) {
            tvCancel.setText(cancel);
        } else {
            tvCancel.setText(STRING_DIALOG_DEFAULT_CANCEL);
        }
        // A caller listener replaces the dismiss handler rather than adding to it, so the dialog
        // stays open after that tap unless the listener dismisses it. For example, passing only
        // confirmListener keeps cancel closing the dialog while confirm no longer does.
        if (confirmListener != null) {
            tvConfirm.setOnClickListener(confirmListener);
        }
        if (cancelListener != null) {
            tvCancel.setOnClickListener(cancelListener);
        }
    }
}
