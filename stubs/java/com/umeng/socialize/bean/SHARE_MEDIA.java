package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK's SHARE_MEDIA, which no registry here serves: the platform a
 * ShareAction is for (the app names only WeChat).
 */
public enum SHARE_MEDIA {
    WEIXIN
}
