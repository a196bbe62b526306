/*
 * Builds a share request from fields the web page holds at click time and passes it to
 * shareContent, which the page inherits from BaseShareActivity.
 */
package com.talrarel.evs.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.talrarel.evs.util.AppUtils;

/**
 * Shares the page shown: the share title and content from the intent, its url, and the icon
 * from share_icon_path when that file exists (none otherwise).
 */
class ShareButtonClickListener implements View.OnClickListener {
    final PageWebView page;

    ShareButtonClickListener(PageWebView page) {
        this.page = page;
    }
    @Override
    public void onClick(View v) {
        // ShareInfo is an inner class, so it needs the page as its outer instance.
        BaseShareActivity.ShareInfo info = this.page.new ShareInfo();
        info.title = this.page.shareTitle;
        info.content = this.page.shareContent;
        info.targetUrl = this.page.url;
        // The icon is decoded with ARGB_8888, full colour with alpha.
        info.image = AppUtils.loadBitmap(this.page.shareIconPath, Bitmap.Config.ARGB_8888);
        this.page.shareContent(info);
    }
}
