/*
 * Background job that syncs the company record, reloads the config, and downloads the cover image
 * named by the config's cover key into the local image path when no file is there yet. A finished
 * download posts 3001 to the cover handler, which loads and shows the image. A failed download
 * posts 5001 with a failure text to the page handler. If the company sync fails or the file
 * already exists, nothing is posted.
 */
package com.talrarel.evs.ui;

import android.os.Message;

import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.friend.FileDownloader;
import com.talrarel.evs.friend.SyncDataImpl;
import com.talrarel.evs.util.AppUtils;

import java.io.File;

class CoverThemeDownloadTask implements Runnable {
    final PageEditCoverTheme page;

    CoverThemeDownloadTask(PageEditCoverTheme page) {
        this.page = page;
    }
    @Override
    public void run() {
        UpdateErrors error = new UpdateErrors();
        if (SyncDataImpl.getInstance().syncCompany(AppUtils.getCompanyId(), error)) {
            AppUtils.reloadConfig();
            File f = new File(LocalDataManager.getImagePath(AppUtils.getConfig().coverImageKey));
            // Only download the cover when it is not cached locally yet
            if (!f.exists()) {
                if (FileDownloader.downloadFile("http://storage.example/" + AppUtils.getConfig().coverImageKey, LocalDataManager.getImagePath(AppUtils.getConfig().coverImageKey))) {
                    this.page.coverHandler.sendEmptyMessage(3001);
                } else {
                    Message m = new Message();
                    m.what = 5001;
                    m.obj = "同步失败";
                    // Removing any pending 5001 first leaves only this latest text in the queue.
                    this.page.handler.removeMessages(5001);
                    this.page.handler.sendMessageDelayed(m, 100);
                }
            }
        }
    }
}
