/*
 * Vertical scrolling column that shows one text row per quotation item, with a thin divider after
 * each row. Rows are built in code inside a single LinearLayout child, since a ScrollView holds
 * one child. A tap on a row passes its item to the click listener. Every scroll change reports the
 * new vertical offset to the scroll listener.
 */
package com.quanetro.exchange.business.quotation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.quotation.request.model.QuotationItemModel;
import com.quanetro.exchange.common.util.ScreenUtil;

import java.util.List;

public class QuotationLeftView extends ScrollView {
    private OnScrollListener onScrollListener;
    private OnQuotationItemClickListener onQuotationItemClickListener;
    private LinearLayout container;
    /**
     * Pixel height of each row, read once in init from the quotation_cell_height dimension.
     */
    private int itemHeight;

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setOnQuotationItemClickListener(OnQuotationItemClickListener onQuotationItemClickListener) {
        this.onQuotationItemClickListener = onQuotationItemClickListener;
    }

    /**
     * Reports only the vertical offset, since getScrollY is the only value passed along.
     */
    public interface OnScrollListener {
        void onScrollChange(View scrollView, int y);
    }

    public QuotationLeftView(Context context) {
        super(context);
        init();
    }

    public QuotationLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // 20 dp of left padding indents every row and divider in the column.
        container.setPadding(ScreenUtil.dipToPixel(20), 0, 0, 0);
        addView(container, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        itemHeight = getResources().getDimensionPixelSize(R.dimen.quotation_cell_height);
    }

    public void setData(List<QuotationItemModel> list) {
        // Old rows are cleared before the empty check, so passing null or an empty list leaves the
        // column blank instead of stale.
        container.removeAllViews();

        if (list == null || list.size() == 0) {
            return;
        }

        // A divider follows every item, including the last, so n items produce 2n child views.
        for (final QuotationItemModel item : list) {
            addItem(item);
            addDivider();
        }
    }

    private void addItem(final QuotationItemModel item) {
        LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);

        TextView tvName = new TextView(getContext());
        tvName.setGravity(Gravity.CENTER_VERTICAL);
        tvName.setTextColor(getResources().getColor(R.color.C5));
        tvName.setTextSize(14);
        tvName.setText(item.getExName());

        // The listener field is read at click time, so a listener set after setData still gets
        // clicks, and a null listener simply ignores them.
        tvName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onQuotationItemClickListener != null)
                    onQuotationItemClickListener.onClick(item);
            }
        });

        container.addView(tvName, lp);
    }

    // 添加分隔线
    private void addDivider() {
        // Each divider is a 0.5 dp tall full-width view filled with the C13 colour.
        LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dipToPixel(0.5f));
        View divider = new View(getContext());
        divider.setBackgroundColor(getResources().getColor(R.color.C13));
        container.addView(divider, lp);
    }


    /**
     * After the normal scroll handling, the current getScrollY is forwarded on every change; no
     * callback is made when no listener is set.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null)
            onScrollListener.onScrollChange(this, getScrollY());
    }
}
