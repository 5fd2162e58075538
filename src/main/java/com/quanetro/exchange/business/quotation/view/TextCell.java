/*
 * Draws one four-column row of the quote table onto a canvas and tests whether a point falls
 * inside it. The constructor fixes the row rectangle from its index, the text baseline and the
 * text colour from the item's change value. draw() writes the four formatted values centred in
 * their columns with the caller's offsets, then a divider line under the row. hitTest() subtracts
 * the offsets saved by the latest draw() call, so it reflects wherever the row was last painted.
 */
package com.quanetro.exchange.business.quotation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import com.quanetro.exchange.MyApplication;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.quotation.helper.QuotationHelper;
import com.quanetro.exchange.business.quotation.request.model.QuotationItemModel;
import com.quanetro.exchange.common.util.LogsPrinter;
import com.quanetro.exchange.common.util.ScreenUtil;
import com.quanetro.exchange.common.util.TextUtil;

public class TextCell {

    private QuotationItemModel item;
    private Paint paint;
    /**
     * Cell sizes are read once, when the class loads, from the application's resources, and are
     * shared by every row.
     */
    public static int CELL_WIDTH = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.quotation_cell_width);
    public static int CELL_HEIGHT = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.quotation_cell_height);
    public static int DIVIDER_HEIGHT = ScreenUtil.dipToPixel(0.5f);

    private Rect bound = null;
    private int baseline = 0;
    private int textColor = 0;
    private int dividerColor = 0;
    /**
     * Scroll offsets from the most recent draw(). They stay 0 until the first draw, and hitTest
     * relies on them.
     */
    public int offX;
    public int offY;
    private PaintFlagsDrawFilter filter;

    public TextCell(Context context, int index, QuotationItemModel item) {
        this.item = item;
        int left = 0;
        // The row spans all four columns, and each row takes one cell height plus one divider. For
        // example, index 2 gives top = 2 * (CELL_HEIGHT + DIVIDER_HEIGHT).
        int right = CELL_WIDTH * 4;
        int top = (CELL_HEIGHT + DIVIDER_HEIGHT) * index;
        int bottom = (CELL_HEIGHT + DIVIDER_HEIGHT) * (index + 1);

        bound = new Rect(left, top, right, bottom);

        paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setTextSize(ScreenUtil.sp2px(17));
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centres the text vertically in the row. fontMetrics.top is negative, so subtracting
        // bottom + top and halving puts the glyphs' middle on the row's middle.
        baseline = (bound.bottom + bound.top - fontMetrics.bottom - fontMetrics.top) / 2;

        filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        double increase = item.getAmountIncrease();
        // The text colour is fixed at construction from the amount of increase. A later change to
        // the item does not recolour the row.
        textColor = QuotationHelper.getTextColor(increase);

        dividerColor = context.getResources().getColor(R.color.C13);
    }

    protected void draw(Canvas canvas, int offX, int offY) {
        this.offX = offX;
        this.offY = offY;
        canvas.setDrawFilter(filter);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(TextUtil.getTypefaceDinproMedium());
        // Columns are centred at 0.5, 1.5, 2.5 and 3.5 cell widths. Each is shifted by offX, so
        // horizontal scrolling moves all four together.
        canvas.drawText(QuotationHelper.format2(item.getLastPrice()), CELL_WIDTH / 2 + offX, baseline + offY, paint);
        double amountIncrease = item.getAmountIncrease();
        canvas.drawText(QuotationHelper.format2(amountIncrease) + "%", CELL_WIDTH * 1.5f + offX, baseline + offY, paint);
        canvas.drawText(QuotationHelper.formatAmount(item.getTransAmount()), CELL_WIDTH * 2.5f + offX, baseline + offY, paint);
        canvas.drawText(QuotationHelper.formatNum(item.getNumberTrans()), CELL_WIDTH * 3.5f + offX, baseline + offY, paint);

        paint.setColor(dividerColor);
        paint.setStrokeWidth(DIVIDER_HEIGHT);
        // The divider runs along bound.bottom, which equals the next row's top, in the divider
        // colour.
        canvas.drawLine(bound.left + offX, bound.bottom + offY, bound.right + offX, bound.bottom + offY, paint);
    }

    public Rect getBound() {
        return bound;
    }

    public boolean hitTest(int x, int y) {
        LogsPrinter.i("hitTest:" + bound.toString());
        LogsPrinter.i("hitTest:" + (x - offX) + "," + (y - offY));
        // The touch point is moved back into row coordinates before the containment test, using
        // the last drawn offsets.
        return bound.contains(x - offX, y - offY);
    }

    public QuotationItemModel getItem() {
        return item;
    }
}
