/*
 * A RecyclerView that can cap its measured height. The constructors that take attributes read the
 * maxHeight attribute once into mMaxHeight. On every onMeasure pass, a positive value replaces the
 * parent's height spec with an AT_MOST spec of that size, and the width spec is left untouched.
 */
package com.ralnoro.hzxpzfagent.Ui.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.ralnoro.hzxpzfagent.R;

public class MaxHeightRecyclerView extends RecyclerView {
    private int mMaxHeight;

    /**
     * Skips initialize, so mMaxHeight stays 0 and the height is never capped.
     */
    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        // If maxHeight is absent, the current value 0 is kept.
        // match_parent and wrap_content come back negative, so they also disable the cap.
        mMaxHeight = array.getLayoutDimension(R.styleable.MaxHeightRecyclerView_maxHeight, mMaxHeight);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // With mMaxHeight 300 and a parent offering 800, the list measures at most 300 tall; zero
        // keeps the parent's spec.
        heightSpec = mMaxHeight > 0 ? MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST) : heightSpec;
        super.onMeasure(widthSpec, heightSpec);
    }
}
