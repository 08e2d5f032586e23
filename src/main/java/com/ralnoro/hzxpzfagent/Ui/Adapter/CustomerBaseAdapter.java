/*
 * Inherits all list behaviour from SecondHand_baseAdapter; the constructor just forwards the
 * BaseName list.
 */
package com.ralnoro.hzxpzfagent.Ui.Adapter;

import com.ralnoro.hzxpzfagent.entities.BaseName;

import java.util.ArrayList;

/**
 * 底部弹出的单选列表，与 SecondHand_baseAdapter 相同
 */
public class CustomerBaseAdapter extends SecondHand_baseAdapter {

    public CustomerBaseAdapter(ArrayList<BaseName> list) {
        super(list);
    }
}
