/*
 * Draws one dot per banner page in a single row and lights the dot of the current page. The
 * ViewFlow calls onSwitched when a page is selected. Positions are reduced modulo the dot count,
 * so a position beyond the count still lights a valid dot. The measured size comes from the count,
 * radius and spacing, and the row is drawn centred or right-aligned inside the padding.
 */
package com.quanetro.exchange.common.widget.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 广告图的圆点指示器: 每页一个圆点, 当前页的圆点高亮
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	/**
	 * 圆点的排列位置
	 */
	public enum BannerType {
		/** 居中 */
		CENTER,
		/** 靠右 */
		RIGHT
	}

	private static final int COLOR_ACTIVE = 0xFFFFFFFF;
	private static final int COLOR_INACTIVE = 0x80FFFFFF;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float spacing;
	private int count = 0;
	private int current = 0;
	private BannerType bannerType = BannerType.CENTER;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// A radius of 3 dp and a gap of 8 dp between dots, converted once with this view's
		// density.
		radius = 3 * density;
		spacing = 8 * density;
		paint.setStyle(Paint.Style.FILL);
	}

	public void setIndicatorCount(int count) {
		this.count = count;
		// Keeps the lit dot inside the new range: current 4 with a new count of 3 becomes 1, and a
		// count of 0 resets it to 0.
		current = count > 0 ? current % count : 0;
		requestLayout();
		invalidate();
	}

	public void setBannerType(BannerType bannerType) {
		this.bannerType = bannerType;
		invalidate();
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		// The ViewFlow reports its page through onSwitched; nothing else is read from it.
	}

	@Override
	public void onSwitched(View view, int position) {
		setCurrent(position);
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		// The lit dot moves when a page is selected, not while a page is dragged.
	}

	private void setCurrent(int position) {
		// Position 7 with 5 dots lights dot 2. Redrawing happens only when the dot actually
		// changes.
		int dot = count > 0 ? position % count : 0;
		if (dot != current) {
			current = dot;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is count diameters plus count - 1 gaps: 3 dots at density 2 give 3 * 12 + 2 * 16 =
		// 68 px plus padding. Zero dots measure to the padding only.
		int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * spacing)
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (count <= 0) {
			return;
		}
		float rowWidth = count * 2 * radius + (count - 1) * spacing;
		float left;
		if (bannerType == BannerType.RIGHT) {
			// A right-aligned row ends at the right padding.
			left = getWidth() - getPaddingRight() - rowWidth;
		} else {
			left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
		}
		// Dots are centred vertically between the top and bottom padding.
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? COLOR_ACTIVE : COLOR_INACTIVE);
			// Each dot centre lies one diameter plus one gap after the previous one.
			canvas.drawCircle(left + radius + i * (2 * radius + spacing), cy, radius, paint);
		}
	}
}
