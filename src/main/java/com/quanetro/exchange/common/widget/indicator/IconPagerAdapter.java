package com.quanetro.exchange.common.widget.indicator;

public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // Get the number of pages in the adapter
    int getCount();

    /**
     * The allowed return values of getIconPosition, one for each side: left, top, right, bottom.
     */
    int POSITION_LEFT = 0;
    int POSITION_TOP = 1;
    int POSITION_RIGHT = 2;
    int POSITION_BOTTOM = 3;

    int getIconPosition();
}
