/*
 * Completion callback that marks the product info page to share once done and starts a save with
 * argument false, but only while no save is running.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.event.Callback;

class CompanyProductInfoCallback implements Callback {
    final PageCompanyProductInfo page;

    CompanyProductInfoCallback(PageCompanyProductInfo page) {
        this.page = page;
    }
    @Override
    public void onFinish() {
        if (!this.page.saving) {
            this.page.shareAfterDone = true;
            this.page.saveEdits(false);
        }
    }
}
