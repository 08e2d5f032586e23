package com.ralnoro.hzxpzfagent.Ui.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 能通知滑到顶部/底部的 ScrollView（用于上拉加载下一页）
 */
public class MyScrollView extends ScrollView {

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
