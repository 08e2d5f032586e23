/*
 * Builds a horizontal tab bar through fluent setters: setContainer, the colours, the first tab and
 * the addItem calls fill fields and the items list, then build creates one equal-width tab view
 * per item and selects firstChecked. All selection runs through check, which recolours every tab
 * and swaps Fragments in the container by hide and show rather than replace. Each Fragment is
 * created on its tab's first selection and kept in its Item, so returning to a tab reuses the same
 * instance. The context must be a FragmentActivity, because check reaches its support
 * FragmentManager.
 */
package com.ralnoro.hzxpzfagent.Ui.Widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.hzxpzfagent.Ui.Untils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航栏：每个 tab 一个 Fragment，切换时隐藏/显示而不是替换
 */
public class BottomBar extends LinearLayout {

    /**
     * View id of the layout that receives the Fragments; stays 0 until setContainer is called.
     */
    private int containerId;
    /**
     * Parsed colour ints; they stay 0, which is transparent, unless setTitleBeforeAndAfterColor
     * runs before build.
     */
    private int titleBeforeColor, titleAfterColor;
    private int firstChecked = 0;
    /**
     * -1 means no tab is selected yet, so the first check has nothing to hide.
     */
    private int checked = -1;
    private final List<Item> items = new ArrayList<>();

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomBar setContainer(int containerId) {
        this.containerId = containerId;
        return this;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot read.
     */
    public BottomBar setTitleBeforeAndAfterColor(String beforeColor, String afterColor) {
        titleBeforeColor = Color.parseColor(beforeColor);
        titleAfterColor = Color.parseColor(afterColor);
        return this;
    }

    public BottomBar setFirstChecked(int index) {
        firstChecked = index;
        return this;
    }

    public BottomBar addItem(Class<? extends Fragment> fragmentClass, String title, int iconBefore, int iconAfter) {
        items.add(new Item(fragmentClass, title, iconBefore, iconAfter));
        return this;
    }

    public void build() {
        int size = DisplayUtil.dip2px(getContext(), 22);
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            item.icon = new ImageView(getContext());
            tab.addView(item.icon, new LayoutParams(size, size));
            item.text = new TextView(getContext());
            item.text.setText(item.title);
            item.text.setTextSize(12);
            tab.addView(item.text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // A fresh copy on each pass, because the lambda needs an effectively final index.
            int index = i;
            tab.setOnClickListener(v -> check(index));
            // Width 0 with weight 1 shares the bar equally: with four tabs, each gets a quarter.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // An index outside the items list throws IndexOutOfBoundsException from items.get inside
        // check.
        check(firstChecked);
    }

    // 第一次选中时把 Fragment 加入容器，之后只显示它并隐藏当前的（触发 onHiddenChanged）
    private void check(int index) {
        // Re-clicking the current tab returns early, so no transaction is made.
        if (index == checked) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).icon.setImageResource(i == index ? items.get(i).iconAfter : items.get(i).iconBefore);
            items.get(i).text.setTextColor(i == index ? titleAfterColor : titleBeforeColor);
        }
        // Throws ClassCastException when the bar sits in a context that is not a FragmentActivity.
        FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
        if (checked >= 0) {
            transaction.hide(items.get(checked).fragment);
        }
        Item item = items.get(index);
        if (item.fragment == null) {
            // Fragment.instantiate builds the Fragment through its class's public no-argument
            // constructor.
            item.fragment = Fragment.instantiate(getContext(), item.fragmentClass.getName());
            transaction.add(containerId, item.fragment);
        } else {
            transaction.show(item.fragment);
        }
        // commit schedules the transaction instead of running it at once, so the change appears
        // only after the main looper runs.
        transaction.commit();
        checked = index;
    }

    private static class Item {
        Class<? extends Fragment> fragmentClass;
        String title;
        int iconBefore, iconAfter;
        /**
         * Null until the tab is first checked; after that, the same instance is shown and hidden.
         */
        Fragment fragment;
        ImageView icon;
        TextView text;

        Item(Class<? extends Fragment> fragmentClass, String title, int iconBefore, int iconAfter) {
            this.fragmentClass = fragmentClass;
            this.title = title;
            this.iconBefore = iconBefore;
            this.iconAfter = iconAfter;
        }
    }
}
