/*
 * Base dialog that inflates a given layout with a given theme and stretches its window to full
 * width and content height at the chosen gravity. By default it ignores taps outside the window;
 * setOutTouch turns that back on, and the dialog subclasses build on this class.
 */
package com.quanetro.exchange.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class BasicDialog extends Dialog {

    public static final String STRING_DIALOG_DEFAULT_TITLE = "提示";
    public static final String STRING_DIALOG_DEFAULT_CONFIRM = "确认";
    public static final String STRING_DIALOG_DEFAULT_CANCEL = "取消";

    public BasicDialog(Context context, int layout, int style, int gravity) {
        super(context, style);
        init(layout, gravity);
    }

    private void init(int layout, int gravity) {
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = gravity;
        // The edited attributes take effect only once they are written back to the window.
        window.setAttributes(lp); // 设置生效
        setCanceledOnTouchOutside(false);
    }

    public void setOutTouch(boolean enable){
        setCanceledOnTouchOutside(enable);
    }
}
