/*
 * Adds nothing of its own: the constructor only passes the list to SecondHand_baseAdapter.
 */
package com.ralnoro.hzxpzfagent.Ui.Adapter;

import com.ralnoro.hzxpzfagent.entities.BaseName;

import java.util.ArrayList;

/**
 * 单选列表（城市等），与 SecondHand_baseAdapter 相同
 */
public class BaseAdapter extends SecondHand_baseAdapter {

    public BaseAdapter(ArrayList<BaseName> list) {
        super(list);
    }
}
