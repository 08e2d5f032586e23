/*
 * Builds the page address from the Intent's name, BuildingType and type extras plus
 * MainActivity.userid; a missing extra is concatenated as the text null.
 */
package com.ralnoro.hzxpzfagent.Ui;

// 新建客户网页：用途名称、用途、买卖/租赁和用户 id 放在网址里
public class Myfragment4_customerlist_newcustomer extends MyFragment4_news {

    @Override
    protected String getUrl() {
        return "http://agent.example/dist/#/newcustomer?name=" + getIntent().getStringExtra("name") +
                "&BuildingType=" + getIntent().getStringExtra("BuildingType") +
                "&type=" + getIntent().getStringExtra("type") +
                "&uid=" + MainActivity.userid;
    }
}
