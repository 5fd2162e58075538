/*
 * Shows a quote table made of four linked views: a top header row, a left column, a scrollable
 * body and an arrow hint. It inflates the quotation_view layout and looks up those views. setData
 * hands the same item list to the left column and the body, and registers scroll listeners so that
 * scrolling any one view moves the others. Scroll offsets change sign on each hop: the header and
 * left column report positive positions, and the body takes or reports them negated. setData must
 * run before any scroll can keep the views lined up, because the listeners are only registered
 * there.
 */
package com.quanetro.exchange.business.quotation.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.quotation.request.model.QuotationItemModel;
import com.quanetro.exchange.business.quotation.request.model.QuotationListModel;
import com.quanetro.exchange.common.util.TextUtil;

import java.util.List;

public class QuotationView extends RelativeLayout {

    private QuotationTopView qtTop;
    private QuotationLeftView qtLeft;
    private QuotationListView qtList;
    private TextView tvArrow;

    public QuotationView(Context context) {
        this(context, null);
    }

    public QuotationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuotationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // The icon font is loaded from app assets and applied only to the point marker; the arrow
        // uses the TextUtil icon typeface instead.
        Typeface iconfont = Typeface.createFromAsset(getResources().getAssets(), "fonts/iconfont.ttf");
        LayoutInflater.from(getContext()).inflate(R.layout.quotation_view, this);


        TextView tvPoint = (TextView) findViewById(R.id.tv_point);
        tvPoint.setTypeface(iconfont);
        tvPoint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new hint popup is built on every tap and centred on the screen, using the
                // marker view as its anchor.
                QuotationHintPopupWindow ppw = new QuotationHintPopupWindow(getContext());
                ppw.showAtLocation((View) findViewById(R.id.tv_point), Gravity.CENTER, 0, 0);
            }
        });

        tvArrow = (TextView) findViewById(R.id.tv_arrow);
        tvArrow.setTypeface(TextUtil.getIconTypeFace());
        // The arrow starts visible, matching the unscrolled state where the horizontal offset is
        // 0, below the 20 px threshold.
        tvArrow.setVisibility(VISIBLE);

        qtLeft = (QuotationLeftView) findViewById(R.id.qt_left);
        qtTop = (QuotationTopView) findViewById(R.id.qt_top);
        qtList = (QuotationListView) findViewById(R.id.qt_list);
    }

    public void setData(QuotationListModel data) {
        data.getTotalCount();

        List<QuotationItemModel> list = data.getData();


        qtLeft.setData(list);

        // Vertical scrolling of the left column moves the body by the negated amount, so both show
        // the same rows.
        qtLeft.setOnScrollListener(new QuotationLeftView.OnScrollListener() {
            @Override
            public void onScrollChange(View v, int scrollY) {
                qtList.updateY(-scrollY);
            }
        });

        qtTop.setOnScrollListener(new QuotationTopView.OnScrollListener() {
            @Override
            public void onScrollChange(View v, int scrollX) {
                // Horizontal header scroll is mirrored onto the body. For example, scrollX 35
                // becomes updateX(-35), and the arrow hides because 35 is not below 20.
                qtList.updateX(-scrollX);

                if(scrollX<20){
                    tvArrow.setVisibility(VISIBLE);
                }else{
                    tvArrow.setVisibility(GONE);
                }
            }
        });

        qtList.setOnQuotationScrollListener(new OnQuotationScrollListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY) {
                // The body reports negative offsets, so negating them gives the header and left
                // column positive scroll positions. For example, a body scrollX of -50 scrolls the
                // header to 50 and hides the arrow.
                qtTop.scrollTo(-scrollX, 0);
                qtLeft.scrollTo(0, -scrollY);

                if(-scrollX<20){
                    tvArrow.setVisibility(VISIBLE);
                }else{
                    tvArrow.setVisibility(GONE);
                }
            }
        });

        // The body receives its data after all listeners are attached.
        qtList.setData(list);
    }


    public void setOnSortTypeSelectListener(QuotationTopView.OnSortTypeSelectListener onSortTypeSelectListener) {
        qtTop.setOnSortTypeSelectListener(onSortTypeSelectListener);
    }


    /**
     * The same click listener goes to both the body and the left column, so a tap on either part
     * of a row reaches the caller. Null checks skip any view not yet found.
     */
    public void setOnQuotationItemClickListener(OnQuotationItemClickListener onQuotationItemClickListener) {
        if (qtList != null) {
            qtList.setOnQuotationItemClickListener(onQuotationItemClickListener);
        }
        if (qtLeft != null) {
            qtLeft.setOnQuotationItemClickListener(onQuotationItemClickListener);
        }
    }
}
