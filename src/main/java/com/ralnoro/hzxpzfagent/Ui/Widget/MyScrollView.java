/*
 * A NestedScrollView that reports to one optional listener each time a scroll change ends at the
 * top or at the bottom; the call repeats for every change that stays there.
 */
package com.ralnoro.hzxpzfagent.Ui.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v4.widget.NestedScrollView;

/**
 * 能通知滑到顶部/底部的 NestedScrollView（用于上拉加载下一页；里面的 RecyclerView 因此按全部行量高）
 */
public class MyScrollView extends NestedScrollView {

    private IScrollChangedListener mScrollChangedListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(IScrollChangedListener listener) {
        mScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollChangedListener == null) {
            return;
        }
        // Top is tested first, so content no taller than the view, which is also at its bottom,
        // reports only top.
        if (t == 0) {
            mScrollChangedListener.onScrolledToTop();
        } else if (t + getHeight() >= getChildAt(0).getHeight()) {
            mScrollChangedListener.onScrolledToBottom();
        }
    }

    public interface IScrollChangedListener {
        void onScrolledToTop();

        void onScrolledToBottom();
    }
}
