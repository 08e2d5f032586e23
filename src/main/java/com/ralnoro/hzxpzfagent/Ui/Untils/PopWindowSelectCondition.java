/*
 * A PopupWindow whose constructor forwards the content view, width and height unchanged to
 * PopupWindow.
 */
package com.ralnoro.hzxpzfagent.Ui.Untils;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 筛选条件的下拉弹窗
 */
public class PopWindowSelectCondition extends PopupWindow {

    public PopWindowSelectCondition(Context context, View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
