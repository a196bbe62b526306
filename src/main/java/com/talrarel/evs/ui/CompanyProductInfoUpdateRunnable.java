package com.talrarel.evs.ui;

/**
 * Defers updateProductMedia with the media type captured at construction time.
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
        this.page.updateProductMedia(this.type);
    }
}
