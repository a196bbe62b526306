/*
 * Handler for the edit cover page that, on message 3001, loads the cached cover at the page's
 * cover size and shows it; other messages are ignored.
 */
package com.talrarel.evs.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.imagescan.ImageLoader;
import com.talrarel.evs.util.AppUtils;

class CoverThemeImageHandler extends Handler {
    final PageEditCoverTheme page;

    CoverThemeImageHandler(PageEditCoverTheme page) {
        this.page = page;
    }
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 3001) {
            // A null result shows the default cover for now; the callback passed here sets the
            // bitmap if one is delivered later.
            Bitmap b = ImageLoader.getInstance().loadImage(LocalDataManager.getImagePath(AppUtils.getConfig().coverImageKey), this.page.coverSize, new CoverThemeImageCallback(this));
            // Without a cover view there is nothing to update, so the loaded result is dropped.
            if (this.page.coverImage == null) {
                return;
            } else if (b == null) {
                this.page.coverImage.setImageResource(this.page.defaultCoverRes);
            } else {
                this.page.coverImage.setImageBitmap(b);
            }
        }
    }
}
