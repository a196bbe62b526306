package com.umeng.socialize.bean;

import android.graphics.Bitmap;

/**
 * Stands in for the Umeng social SDK's entity of a share: what was shared and where. Any of
 * title, url and image may be null.
 */
public class SocializeEntity {
    public final SHARE_MEDIA media;
    public final String title;
    public final String content;
    public final String url;
    public final Bitmap image;

    public SocializeEntity(SHARE_MEDIA media, String title, String content, String url, Bitmap image) {
        this.media = media;
        this.title = title;
        this.content = content;
        this.url = url;
        this.image = image;
    }
}
