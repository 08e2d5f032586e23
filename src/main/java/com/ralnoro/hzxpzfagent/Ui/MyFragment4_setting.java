package com.ralnoro.hzxpzfagent.Ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

// 设置网页；返回后“我的”页面重新加载资料
public class MyFragment4_setting extends MyFragment4_news {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
    }

    @Override
    protected String getUrl() {
        return "http://agent.example/mobile/#/setting";
    }
}
