/*
 * Full-screen popup that shows the hint layout over a translucent dark background. The content is
 * inset by a tenth of the screen width on each side and an eighth of the height at the top and
 * bottom. Tapping the close icon dismisses it.
 */
package com.quanetro.exchange.business.quotation.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.quanetro.exchange.R;
import com.quanetro.exchange.common.util.ScreenUtil;

public class QuotationHintPopupWindow extends PopupWindow {
    public QuotationHintPopupWindow(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View menuView = LayoutInflater.from(context).inflate(R.layout.quotation_hint_popup_window, null);
        setBackgroundDrawable(new ColorDrawable(0x88000000));
        setFocusable(true);
        setOutsideTouchable(true);

        int screenWidth = ScreenUtil.getScreenWidth(context);
        int screenHeight = ScreenUtil.getScreenHeight(context);
        // For example, on a 1080×1920 screen this gives 108 px of side padding and 240 px of top
        // and bottom padding.
        int paddingHori = screenWidth / 10;
        int paddingVer = screenHeight / 8;

        setContentView(menuView);
        menuView.setPadding(paddingHori, paddingVer, paddingHori, paddingVer);

        // The popup covers the full screen, so the translucent background shows only through the
        // padding around the content.
        setWidth(ScreenUtil.getScreenWidth(context));
        setHeight(ScreenUtil.getScreenHeight(context));

        setAnimationStyle(R.style.PopupWindowAnim);

        // The listener is attached to menuView, which is also the content view, so dismiss closes
        // this popup.
        menuView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
