/*
 * Job that refreshes the company background on the page, then syncs company media for the
 * configured company id when a config is loaded.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.util.AppUtils;

class CompanyProductInfoRefreshTask implements Runnable {
    final PageCompanyProductInfo page;

    CompanyProductInfoRefreshTask(PageCompanyProductInfo page) {
        this.page = page;
    }
    @Override
    public void run() {
        this.page.updateCompanyBackground();
        if (AppUtils.getConfig() != null) {
            this.page.syncCompanyMedia(AppUtils.getConfig().companyId);
        }
    }
}
