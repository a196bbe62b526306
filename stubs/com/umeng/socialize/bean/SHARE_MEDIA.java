package com.umeng.socialize.bean;

/**
 * Stands in for the Umeng social SDK's platform list: the two the app uses (Weixin friends and
 * Weixin circle).
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
