/*
 * Draws a quotation chart with a price line panel on top, a band of time labels, and a panel of
 * volume bars below, from a QuotationTrendItem whose draw map is keyed by five-minute timestamps.
 * setData stores the item and requests a redraw, and onDraw runs a fixed sequence of draw methods
 * that share one Paint. A long press, detected through a GestureDetector, starts tracking mode,
 * and each later touch move updates the cursor x and redraws. drawLongPressInfo maps that x to a
 * time slot, passes the matching item to the listener and draws a crosshair. Lifting or cancelling
 * the touch ends tracking and calls onRelease.
 */
package com.quanetro.exchange.business.quotation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.quanetro.exchange.MyApplication;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.quotation.helper.QuotationHelper;
import com.quanetro.exchange.business.quotation.request.model.QuotationItemModel;
import com.quanetro.exchange.business.quotation.request.model.QuotationTrendItem;
import com.quanetro.exchange.common.util.LogsPrinter;
import com.quanetro.exchange.common.util.ScreenUtil;
import com.quanetro.exchange.common.util.TextUtil;

public class QuotationTrendView extends View {

  private static final String DEBUG_TAG = "QuotationTrendView";

  /**
   * Chart width in pixels, set to the screen width minus 100dp rather than the measured view size;
   * every x position is scaled from it.
   */
  private int VIEW_WIDTH;

  private int VIEW_HEIGHT;

  /**
   * The vertical layout is three stacked bands: 220dp for price, 20dp for time labels, and the
   * rest of the 331dp (91dp) for volume bars starting at BOTTOM_VIEW_TOP.
   */
  private int TOP_VIEW_HEIGHT;

  private int MID_VIEW_HEIGHT;

  private int BOTTOM_VIEW_TOP;

  private int BOTTOM_VIEW_HEIGHT;

  private int DIVIDER_COLOR;

  private int DIVIDER_LINE_WIDTH;

  private int TREND_LINE_WIDTH;

  private int HISTOGRAM_LINE_WIDTH;

  private int TEXT_COLOR;

  private int TEXT_SIZE;

  private int BOTTOM_VIEW_TEXT_OFFSET_Y;

  /**
   * Slot count for the x axis: the five-minute samples take slots 0 to 288 (the last one ends at
   * the end time), and slot 289 is the right edge, kept for the latest item.
   */
  private final int SAMPLING_STEP = 289;

  private final int HISTOGRAM_LINE_COLOR_RED = 0xffff2727;

  private final int HISTOGRAM_LINE_COLOR_GREEN = 0xff21cc45;

  private final int HISTOGRAM_LINE_COLOR_GRAY = 0xffa0a1a3;

  private Paint paint;

  private QuotationTrendItem trendItem;

  /**
   * Reused instance that drawLongPressInfo fills from the item under the cursor before passing it
   * to the listener.
   */
  private QuotationItemModel longPressItem = new QuotationItemModel();

  /**
   * True from a long press until a single tap, touch up or cancel; while it is set, moves redraw
   * the crosshair.
   */
  private boolean isCatchMove;

  /**
   * Cursor x in pixels; onTouchEvent caps it at VIEW_WIDTH.
   */
  private int moveX;

  private GestureDetector gestureDetector;

  /**
   * Pixel position of the previously plotted price point; -1 means no point has been plotted yet
   * in the current drawData pass.
   */
  private int topTrendPreX = -1;
  private int topTrendPreY = -1;

  /**
   * Last positive price seen, used to colour each volume bar by the price direction; starts at 0,
   * so the first priced bar counts as rising.
   */
  private double preAveragePrice = 0;
  /**
   * Timestamp of the last slot that had an item. drawData uses it to tell whether the next point
   * is exactly one step later and whether the final point sits at the end time.
   */
  private long preTimestamp = 0;
  private OnQuotationTrendItemSelectedListener onQuotationTrendItemSelectedListener;

  public QuotationTrendView(Context context) {
    super(context);
    init();
  }

  public QuotationTrendView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public void setOnQuotationTrendItemSelectedListener(OnQuotationTrendItemSelectedListener onQuotationTrendItemSelectedListener) {
    this.onQuotationTrendItemSelectedListener = onQuotationTrendItemSelectedListener;
  }

  /**
   * Long press is the only gesture that starts tracking; the other callbacks return false and
   * leave touch handling to onTouchEvent.
   */
  private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
    @Override
    public boolean onDown(MotionEvent e) {
      return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      // A tap without a long press leaves tracking mode off.
      isCatchMove = false;
      return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
      int x = (int) e.getX();
      isCatchMove = true;
      moveX = x;
      // keep the enclosing scroll containers from stealing the drag
      if (getParent() != null) {
        getParent().requestDisallowInterceptTouchEvent(true);
        if (getParent().getParent() != null) {
          getParent().getParent().requestDisallowInterceptTouchEvent(true);
          if (getParent().getParent().getParent() != null) {
            getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
          }
        }
      }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      return false;
    }
  };

  /**
   * Sizes come from screen metrics, not from onMeasure, so the layout must give the view this
   * width for the grid and the touch mapping to line up.
   */
  private void init() {
    VIEW_WIDTH = ScreenUtil.getScreenWidth(MyApplication.getInstance()) - ScreenUtil.dipToPixel(100);
    VIEW_HEIGHT = ScreenUtil.dipToPixel(331);
    TOP_VIEW_HEIGHT = ScreenUtil.dipToPixel(220);
    MID_VIEW_HEIGHT = ScreenUtil.dipToPixel(20);
    BOTTOM_VIEW_TOP = TOP_VIEW_HEIGHT + MID_VIEW_HEIGHT;
    BOTTOM_VIEW_HEIGHT = VIEW_HEIGHT - TOP_VIEW_HEIGHT - MID_VIEW_HEIGHT;
    BOTTOM_VIEW_TEXT_OFFSET_Y = ScreenUtil.dipToPixel(5);
    DIVIDER_COLOR = ContextCompat.getColor(getContext(), R.color.C13);
    DIVIDER_LINE_WIDTH = ScreenUtil.dipToPixel(0.5F);
    TREND_LINE_WIDTH = ScreenUtil.dipToPixel(1.0F);
    // Bar width is the floor of VIEW_WIDTH/291, for example 980px / 291 = 3px; on a view narrower
    // than 291px this gives 0, which the next line raises to 1.
    HISTOGRAM_LINE_WIDTH = VIEW_WIDTH / 291;
    HISTOGRAM_LINE_WIDTH = HISTOGRAM_LINE_WIDTH == 0 ? 1 : HISTOGRAM_LINE_WIDTH;
    TEXT_COLOR = ContextCompat.getColor(getContext(), R.color.C11);
    TEXT_SIZE = ScreenUtil.dipToPixel(9);
    paint = new Paint();
    paint.setTypeface(TextUtil.getTypefaceDinproMedium());
    gestureDetector = new GestureDetector(getContext(), onGestureListener);
  }

  /**
   * The backgrounds are drawn first and the crosshair last so that it lies over the data.
   * drawLongPressInfo sets no text size, so it depends on the earlier label methods having set
   * TEXT_SIZE on the shared Paint.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawTopBgLines(canvas);
    drawBottomBgLines(canvas);
    drawTop(canvas);
    drawMidTime(canvas);
    drawBottomText(canvas);
    drawData(canvas);
    drawLongPressInfo(canvas);
  }

  /**
   * Accepts null; every data-dependent draw method then returns early, and only the grid lines are
   * drawn.
   */
  public void setData(QuotationTrendItem trendItem) {
    this.trendItem = trendItem;
    invalidate();
    LogsPrinter.i(DEBUG_TAG, "invalidate()");
  }

  private QuotationItemModel tempItem;

  private void drawLongPressInfo(Canvas canvas) {
    if (trendItem == null) {
      return;
    }
    if (isCatchMove) {
      // Maps the cursor to a slot by integer math. With a 980px width, moveX 490 gives 490*289/980
      // = 144, which is 12 hours after the start time. moveX equal to VIEW_WIDTH gives 289, the
      // right-edge slot.
      int i = moveX * SAMPLING_STEP / VIEW_WIDTH;
      long correctTime = trendItem.getStartTimeMillis() + i * 5 * 60 * 1000L;
      long nearestBackTime = -1;
      long lastTime = 0;
      long firstTime = Long.MAX_VALUE;
      // Picks the key equal to the cursor time, or else the largest key earlier than it. The
      // result stays -1 when every key is later.
      for (long time : trendItem.getHashMapForDraw().keySet()) {
        if (lastTime < time) {
          lastTime = time;
        }
        if (firstTime > time) {
          firstTime = time;
        }
        if (correctTime == time) {
          nearestBackTime = time;
        }
        if (correctTime > time && nearestBackTime < time) {
          nearestBackTime = time;
        }
      }

      // The price comes from the nearest earlier item, which carries the last known price forward.
      // The volume comes only from an item at the exact slot and is 0 when that slot is empty.
      if (nearestBackTime >= 0) {
        QuotationItemModel correctItem = trendItem.getHashMapForDraw().get(correctTime);
        QuotationItemModel item = trendItem.getHashMapForDraw().get(nearestBackTime);
        if (onQuotationTrendItemSelectedListener != null) {
          // The right-edge slot reports the latest item and shows the current time instead of a
          // slot time.
          if (i == SAMPLING_STEP) {
            onQuotationTrendItemSelectedListener.onSelected(trendItem.getLastItem());
          } else if (item != null) {
            longPressItem = item.copy(longPressItem);
            if (correctItem != null) {
              longPressItem.setTransAmount(correctItem.getTransAmount());
              longPressItem.setNumberTrans(correctItem.getNumberTrans());
            } else {
              longPressItem.setTransAmount(0);
              longPressItem.setNumberTrans(0);
            }
            onQuotationTrendItemSelectedListener.onSelected(longPressItem);
          } else {
            onQuotationTrendItemSelectedListener.onSelected(null);
          }
        }
        String text = QuotationHelper.getPre5Min(correctTime);
        if (i == SAMPLING_STEP) {
          text = QuotationHelper.getMinStr(trendItem.getCurrentTimeMillis());
        }
        paint.setColor(TEXT_COLOR);
        float textWidth = paint.measureText(text);
        // The time label sits to the left of the cursor, offset by 1.2 times its width so that it
        // does not overlap the vertical line, at half the view height.
        canvas.drawText(text, moveX - 1.2F * textWidth, VIEW_HEIGHT / 2, paint);

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(TREND_LINE_WIDTH);
        canvas.drawLine(moveX, 0, moveX, VIEW_HEIGHT, paint);

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(TREND_LINE_WIDTH);
        // The horizontal crosshair uses the same price-to-height scale as drawData, so it crosses
        // the line at the selected price.
        double maxMinus = (item.getLastPrice() / trendItem.getWholeMaxPriceForDraw());
        if (maxMinus > 0) {
          int height = (int) (TOP_VIEW_HEIGHT * maxMinus);
          int y = TOP_VIEW_HEIGHT - height;
          canvas.drawLine(0, y, VIEW_WIDTH, y, paint);
        }
      } else {
        // No data at or before the cursor time, so the listener is told the selection is empty.
        if (onQuotationTrendItemSelectedListener != null) {
          onQuotationTrendItemSelectedListener.onEmpty();
        }
      }
    }
  }

  /**
   * Draws a 2x2 grid over the price panel: lines at the top, middle and bottom, and at the left,
   * centre and right.
   */
  private void drawTopBgLines(Canvas canvas) {
    paint.setStrokeWidth(DIVIDER_LINE_WIDTH);
    paint.setColor(DIVIDER_COLOR);
    canvas.drawLine(0, 0, VIEW_WIDTH, 0, paint);
    canvas.drawLine(0, TOP_VIEW_HEIGHT / 2, VIEW_WIDTH, TOP_VIEW_HEIGHT / 2, paint);
    canvas.drawLine(0, TOP_VIEW_HEIGHT, VIEW_WIDTH, TOP_VIEW_HEIGHT, paint);
    canvas.drawLine(0, 0, 0, TOP_VIEW_HEIGHT, paint);
    canvas.drawLine(VIEW_WIDTH / 2, 0, VIEW_WIDTH / 2, TOP_VIEW_HEIGHT, paint);
    canvas.drawLine(VIEW_WIDTH, 0, VIEW_WIDTH, TOP_VIEW_HEIGHT, paint);
  }

  /**
   * The price axis runs from 0 at the bottom to the whole max at the top, so the three labels
   * match the three horizontal grid lines.
   */
  private void drawTop(Canvas canvas) {
    if (trendItem == null) {
      return;
    }
    paint.setColor(TEXT_COLOR);
    paint.setTextSize(TEXT_SIZE);
    int marginLeft = ScreenUtil.dipToPixel(2);

    double candeltMax = trendItem.getWholeMaxPriceForDraw();
    canvas.drawText(QuotationHelper.formatAmount(candeltMax), marginLeft, ScreenUtil.dipToPixel(11), paint);
    canvas.drawText(QuotationHelper.formatAmount(candeltMax / 2), marginLeft, TOP_VIEW_HEIGHT / 2 + ScreenUtil.dipToPixel(4), paint);
    canvas.drawText("0.00", marginLeft, TOP_VIEW_HEIGHT - ScreenUtil.dipToPixel(2), paint);
  }

  /**
   * The left and right labels both show the end time, and the middle label shows the midpoint of
   * the start and end times.
   */
  private void drawMidTime(Canvas canvas) {
    if (trendItem == null) {
      return;
    }
    paint.setColor(TEXT_COLOR);
    paint.setTextSize(TEXT_SIZE);
    String firstTime = QuotationHelper.formatToMinsString(trendItem.getEndTimeMillis());
    String lastTime = firstTime;
    String midTime = QuotationHelper.formatToMinsString((trendItem.getStartTimeMillis() + trendItem.getEndTimeMillis()) / 2);
    Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
    // top is negative and bottom positive, so subtracting their average from a y value centres the
    // text on that y inside the 20dp band.
    int baseline = (fontMetrics.top + fontMetrics.bottom) / 2;
    float width = paint.measureText(firstTime);
    int marginLeft = ScreenUtil.dipToPixel(2);
    canvas.drawText(firstTime, marginLeft, TOP_VIEW_HEIGHT + MID_VIEW_HEIGHT / 2 - baseline, paint);
    canvas.drawText(lastTime, VIEW_WIDTH - width, TOP_VIEW_HEIGHT + MID_VIEW_HEIGHT / 2 - baseline, paint);

    float midTextWidth = paint.measureText(midTime);
    canvas.drawText(midTime, VIEW_WIDTH / 2 - midTextWidth / 2, TOP_VIEW_HEIGHT + MID_VIEW_HEIGHT / 2 - baseline,
        paint);
  }

  /**
   * Outlines the volume panel on its top, left and right sides; the bottom edge of the view closes
   * it.
   */
  private void drawBottomBgLines(Canvas canvas) {
    paint.setStrokeWidth(DIVIDER_LINE_WIDTH);
    paint.setColor(DIVIDER_COLOR);
    canvas.drawLine(0, BOTTOM_VIEW_TOP, VIEW_WIDTH, BOTTOM_VIEW_TOP, paint);
    canvas.drawLine(0, BOTTOM_VIEW_TOP, 0, VIEW_HEIGHT, paint);
    canvas.drawLine(VIEW_WIDTH, BOTTOM_VIEW_TOP, VIEW_WIDTH, VIEW_HEIGHT, paint);
  }

  private void drawBottomText(Canvas canvas) {
    if (trendItem == null) {
      return;
    }
    paint.setColor(TEXT_COLOR);
    paint.setTextSize(TEXT_SIZE);
    // The maximum volume is truncated to an int and labels the top of the volume panel. A fixed
    // unit label marks its bottom.
    String maxNumbText = String.valueOf((int) trendItem.getWholeMaxNumb());
    Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
    int baseline = (fontMetrics.top + fontMetrics.bottom) / 2;
    int marginLeft = ScreenUtil.dipToPixel(2);
    canvas.drawText(maxNumbText, marginLeft, BOTTOM_VIEW_TOP + BOTTOM_VIEW_TEXT_OFFSET_Y - baseline,
        paint);
    canvas.drawText("\u4e2a", marginLeft, VIEW_HEIGHT - BOTTOM_VIEW_TEXT_OFFSET_Y - baseline, paint);
  }

  private void drawData(Canvas canvas) {
    LogsPrinter.i(DEBUG_TAG, "drawTopTrend()");
    // A negative max price, a null map or an empty map draws nothing, so neither the price line
    // nor the bars appear.
    if (trendItem == null || trendItem.getWholeMaxPriceForDraw() < 0 || trendItem.getHashMapForDraw() == null
        || trendItem.getHashMapForDraw().isEmpty()) {
      return;
    }
    // The plotting state is reset for each pass. preTimestamp is not reset, but it is only read
    // after the first point of the pass is plotted.
    topTrendPreX = -1;
    topTrendPreY = -1;
    preAveragePrice = 0;
    long tempTime = trendItem.getStartTimeMillis();
    // 289 samples of 5 minutes each, the last ending at the end time
    for (int i = 0; i < SAMPLING_STEP; i++, tempTime += 300000L) {
      // The lookup needs an exact key at the start time plus a multiple of five minutes; items at
      // any other time are never drawn.
      QuotationItemModel item = trendItem.getHashMapForDraw().get(tempTime);
      LogsPrinter.i(DEBUG_TAG, "drawTopTrend() :" + tempTime);
      LogsPrinter.i(DEBUG_TAG, "trendItem.getHashMapForDraw() keyset :" + trendItem.getHashMapForDraw().keySet());
      if (item == null) {
        continue;
      }
      double averagePrice = item.getLastPrice();
      double averageNumb = item.getNumberTrans();

      paint.setColor(Color.WHITE);
      paint.setStrokeWidth(TREND_LINE_WIDTH);
      // Price to pixels: y = TOP_VIEW_HEIGHT - TOP_VIEW_HEIGHT*price/max. Prices of 0 or below
      // plot no point but still update preTimestamp.
      double maxMinus = (averagePrice / trendItem.getWholeMaxPriceForDraw());
      if (maxMinus > 0) {
        // Slot to pixels by integer math, for example 980*144/289 = 488.
        int x = VIEW_WIDTH * i / SAMPLING_STEP;
        int height = (int) (TOP_VIEW_HEIGHT * maxMinus);
        int y = TOP_VIEW_HEIGHT - height;
        if (topTrendPreX >= 0 && topTrendPreY >= 0) {
          // Adjacent slots are joined by a diagonal. After a gap, the line runs flat at the
          // previous price and then steps vertically to the new one.
          if (tempTime - preTimestamp == 300000L) {
            canvas.drawLine(topTrendPreX, topTrendPreY, x, y, paint);
          } else {
            canvas.drawLine(topTrendPreX, topTrendPreY, x, topTrendPreY, paint);
            canvas.drawLine(x, topTrendPreY, x, y, paint);
          }
        }
        topTrendPreX = x;
        topTrendPreY = y;
      }

      int histogramLineColor;
      // Bar colour: within 1e-6 of the previous price is gray, higher is red, lower is green. For
      // example, a previous price of 10.0 with 10.5 gives red and with 9.8 gives green.
      if (Math.abs(preAveragePrice - averagePrice) < 1E-6F) {
        histogramLineColor = HISTOGRAM_LINE_COLOR_GRAY;
      } else if (preAveragePrice < averagePrice) {
        histogramLineColor = HISTOGRAM_LINE_COLOR_RED;
      } else {
        histogramLineColor = HISTOGRAM_LINE_COLOR_GREEN;
      }
      if (averagePrice > 0) {
        preAveragePrice = averagePrice;
      }

      paint.setColor(histogramLineColor);
      paint.setStrokeWidth(HISTOGRAM_LINE_WIDTH);
      // A bar's height is its share of the whole max volume times the 91dp panel. A volume of 0 or
      // below draws no bar.
      double bottomNumb = (averageNumb / trendItem.getWholeMaxNumb());
      if (bottomNumb > 0) {
        float x = VIEW_WIDTH * i / SAMPLING_STEP;
        float height = (int) (BOTTOM_VIEW_HEIGHT * bottomNumb);
        float y = (int) (BOTTOM_VIEW_TOP + BOTTOM_VIEW_HEIGHT - height);
        canvas.drawLine(x, y, x, VIEW_HEIGHT, paint);
      }

      preTimestamp = tempTime;
    }

    paint.setColor(Color.WHITE);
    paint.setStrokeWidth(TREND_LINE_WIDTH);
    // Extends the line to the right edge for the latest item. x is pulled in by half the stroke
    // width so that the vertical step stays inside the view.
    QuotationItemModel lastItem = trendItem.getLastItem();
    if (lastItem != null) {
      double maxMinus = (lastItem.getLastPrice() / trendItem.getWholeMaxPriceForDraw());
      if (maxMinus > 0) {
        int x = VIEW_WIDTH - TREND_LINE_WIDTH / 2;
        int height = (int) (TOP_VIEW_HEIGHT * maxMinus);
        int y = TOP_VIEW_HEIGHT - height;
        // The line is joined by a diagonal only when the last plotted slot is the end time;
        // otherwise it runs flat and then steps up or down.
        if (preTimestamp == trendItem.getEndTimeMillis()) {
          canvas.drawLine(topTrendPreX, topTrendPreY, x, y, paint);
        } else {
          canvas.drawLine(topTrendPreX, topTrendPreY, x, topTrendPreY, paint);
          canvas.drawLine(x, topTrendPreY, x, y, paint);
        }
      }
    } else {
      // With no latest item, the last price is held flat to the right edge.
      canvas.drawLine(topTrendPreX, topTrendPreY, VIEW_WIDTH, topTrendPreY, paint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    LogsPrinter.i("QuotationListView onTouchEvent: " + event.getAction());
    // Every event goes to the detector first so that it can time the long press. Returning true
    // keeps the rest of the gesture coming to this view.
    gestureDetector.onTouchEvent(event);
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        break;
      // Moves are ignored until a long press has set tracking mode.
      case MotionEvent.ACTION_MOVE:
        if (isCatchMove) {
          moveX = (int) event.getX();
          if (moveX > VIEW_WIDTH) {
            moveX = VIEW_WIDTH;
          }
          invalidate();
        }
        break;
      case MotionEvent.ACTION_CANCEL:
      // Ending the gesture leaves tracking mode and redraws without the crosshair. The case then
      // falls through to the POINTER_UP break.
      case MotionEvent.ACTION_UP:
        isCatchMove = false;
        if (onQuotationTrendItemSelectedListener != null) {
          onQuotationTrendItemSelectedListener.onRelease();
        }
        invalidate();
      case MotionEvent.ACTION_POINTER_UP:
        break;
    }
    return true;
  }

  /**
   * Callbacks raised while the cursor is tracked and when it is released.
   */
  public interface OnQuotationTrendItemSelectedListener {
    /**
     * Receives the latest item at the right edge, a filled copy for other slots, or null when the
     * nearest earlier key has no item.
     */
    public void onSelected(QuotationItemModel item);

    public void onRelease();

    /**
     * Called instead of onSelected when no data exists at or before the cursor time.
     */
    public void onEmpty();
  }
}
