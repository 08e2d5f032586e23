/*
 * An EditText that shows a clear icon at its right edge while it holds text. Every text change
 * re-evaluates the icon, and a touch released over that edge empties the field.
 */
package com.ralnoro.hzxpzfagent.Ui.Widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 搜索框：有文字时右边显示删除按钮，点击清空
 */
public class EditTextWithDel extends AppCompatEditText {

    private final Drawable imgDel;

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        imgDel = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is a square the size of the text in pixels; setCompoundDrawables keeps these
        // bounds as set.
        int size = (int) getTextSize();
        imgDel.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setDrawable();
            }
        });
        setDrawable();
    }

    // 保留左边的图标，只切换右边的删除按钮
    private void setDrawable() {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? imgDel : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight includes the right drawable's width, so only a release inside the
        // icon's column counts; clearing the text fires afterTextChanged, which removes the icon
        // again.
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        // The event still goes to the normal EditText handling, so cursor placement and focus
        // behave as usual.
        return super.onTouchEvent(event);
    }
}
