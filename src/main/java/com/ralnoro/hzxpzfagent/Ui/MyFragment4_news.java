/*
 * Reuses the MyFragment1_secondhand_new web screen, overriding only getUrl to load another page.
 */
package com.ralnoro.hzxpzfagent.Ui;

// 新闻网页：和新增二手房同一个网页界面，只换网址；设置、新建客户两个网页界面继承它
public class MyFragment4_news extends MyFragment1_secondhand_new {

    @Override
    protected String getUrl() {
        return "http://agent.example/mobile/#/news";
    }
}
