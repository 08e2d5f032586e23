/*
 * Same web screen as MyFragment4_news; getUrl alone chooses the page.
 */
package com.ralnoro.hzxpzfagent.Ui;

// 设置网页；返回后“我的”页面重新加载资料
public class MyFragment4_setting extends MyFragment4_news {

    @Override
    protected String getUrl() {
        return "http://agent.example/mobile/#/setting";
    }
}
