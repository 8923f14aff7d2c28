package com.symetia.ceibaii.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The row of channel checkboxes, scrolled a page at a time by the left and right buttons. A page
 * is as many whole channel items as the view shows.
 */
public class VideoChannelHorizontalScrollView extends HorizontalScrollView {
    private int mItemWidth;
    private int mCount;

    public VideoChannelHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * itemWidth is the width of one channel item, count the number of items.
     */
    public void setPagesScrollParms(int itemWidth, int count) {
        mItemWidth = itemWidth;
        mCount = count;
    }

    /**
     * 1 scrolls one page back, 2 one page forward, within the row.
     */
    public void onScrollPages(int direction) {
        if (mItemWidth <= 0) {
            return;
        }
        int page = Math.max(1, getWidth() / mItemWidth) * mItemWidth;
        int max = Math.max(0, mCount * mItemWidth - getWidth());
        int x = direction == 1 ? getScrollX() - page : getScrollX() + page;
        scrollTo(Math.max(0, Math.min(x, max)), 0);
    }
}
