/*
 * Runs on a worker thread for the company/product edit page. Text comes straight from the form
 * views, while card and place values are page fields set elsewhere. The config is reloaded only
 * after the server accepts the change, and the images then go under the saved company's id.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.friend.ServerSync;
import com.talrarel.evs.model.CompanyInfo;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.util.AppUtils;

/**
 * Saves the company form, card fields and place on a copy of the config to the server and
 * locally, then its images, then hides the progress.
 */
class SaveCompanyTask implements Runnable {
    final PageCompanyProductInfo page;

    SaveCompanyTask(PageCompanyProductInfo page) {
        this.page = page;
    }
    @Override
    public void run() {
        // Fields are set on what copy() returns, so AppUtils' config changes only through
        // reloadConfig below.
        CompanyInfo info = AppUtils.getConfig().copy();
        info.name = page.companyNameEdit.getText().toString();
        info.description = page.companyDescEdit.getText().toString();
        info.wechatId = page.weixinIdEdit.getText().toString();
        info.secBoxPassword = page.passwordEdit.getText().toString();
        info.authorizationCode = page.authCodeEdit.getText().toString();
        info.address = page.companyAddress;
        info.mail = page.companyEmail;
        info.phone = page.companyPhone;
        info.qq = page.companyQq;
        info.weixin = page.companyWeixin;
        info.longitude = page.companyLongitude;
        info.latitude = page.companyLatitude;

        UpdateErrors errors = new UpdateErrors();
        if (ServerSync.modifyCompany(info, errors)) {
            AppUtils.reloadConfig();
            // Media are committed only on success, under the company id carried over from the
            // config.
            page.commitMediaChanges(info.companyId);
            page.onSaveComplete(true);
        } else {
            page.onSaveComplete(false);
        }
        // Progress is hidden on both outcomes, after onSaveComplete has run.
        page.showProgress(false, "正在编辑...");
    }
}
