package com.talrarel.evs.ui;

/**
 * Syncs off the UI thread the media of the product whose id was captured at construction time.
 */
class CompanyProductInfoUpdateRunnable implements Runnable {
    final PageCompanyProductInfo page;
    private final int type;

    CompanyProductInfoUpdateRunnable(PageCompanyProductInfo page, int type) {
        this.page = page;
        this.type = type;
    }
    @Override
    public void run() {
        this.page.syncProductMedia(this.type);
    }
}
