/*
 * Runnable that uploads the given product through the page and then hides the progress dialog.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.model.ProductObject;

/**
 * Saves the edited copy of the current product and its images off the UI thread, then hides the
 * progress.
 */
class ApplyProductTask implements Runnable {
    final PageCompanyProductInfo page;
    private final ProductObject product;

    ApplyProductTask(PageCompanyProductInfo page, ProductObject product) {
        this.page = page;
        this.product = product;
    }
    @Override
    public void run() {
        page.uploadProduct(product);
        // showProgress moves to the UI thread itself; with false, the text is not used.
        page.showProgress(false, "正在编辑...");
    }
}
