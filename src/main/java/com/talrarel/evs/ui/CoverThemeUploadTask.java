/*
 * Background job that compresses the chosen cover image, uploads it under a key taken from its
 * file name, then refreshes the cover and reports the outcome. The progress indicator is shown at
 * the start and hidden on both the early return and the normal end.
 */
package com.talrarel.evs.ui;

import android.os.Message;

import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.friend.ServerSync;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.DataUtil;
import com.talrarel.evs.util.StringUtils;

class CoverThemeUploadTask implements Runnable {
    final PageEditCoverTheme page;

    CoverThemeUploadTask(PageEditCoverTheme page) {
        this.page = page;
    }
    @Override
    public void run() {
        boolean success = false;
        this.page.showProgress(true, "上传封面图片中...");
        if (StringUtils.isBlank(this.page.imagePath)) {
            this.page.showProgress(false, "上传封面图片中...");
            return;
        }
        String path = DataUtil.compressImageFile(this.page.imagePath).get();
        String key = StringUtils.getFileNameWithoutExtension(this.page.imagePath);
        // A blank compressed path skips the upload, so success stays false and the failure text is
        // posted.
        if (!StringUtils.isBlank(path)) {
            success = ServerSync.uploadCoverImages(AppUtils.getCompanyId(), 0, key, path, 1, new UpdateErrors());
        }
        // The cover is downloaded again even when the upload failed.
        this.page.downloadCover();
        Message m = new Message();
        m.what = 5001;
        m.obj = success ? "上传成功" : "上传失败";
        this.page.handler.removeMessages(5001);
        this.page.handler.sendMessageDelayed(m, 100);
        this.page.showProgress(false, "上传封面图片中...");
    }
}
