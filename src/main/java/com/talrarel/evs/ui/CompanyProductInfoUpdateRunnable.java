package com.talrarel.evs.ui;

/**
 * Syncs off the UI thread the media of the product whose id was captured at construction time.
 */
class CompanyProductInfoUpdateRunnable implements Runnable {
    final PageCompanyProductInfo page;
    private final int productId;

    CompanyProductInfoUpdateRunnable(PageCompanyProductInfo page, int productId) {
        this.page = page;
        this.productId = productId;
    }
    @Override
    public void run() {
        this.page.syncProductMedia(this.productId);
    }
}
