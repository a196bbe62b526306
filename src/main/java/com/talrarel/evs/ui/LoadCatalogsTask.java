/*
 * Runnable that fills a static catalog list and then sends 3001, which runs the page's
 * onRefreshData on the UI thread.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.controller.ProductController;
import com.talrarel.evs.util.AppUtils;

/**
 * Reads the company's root catalogs from the local database into PageCatalog.catalogs, then asks
 * the page to show them.
 */
class LoadCatalogsTask implements Runnable {
    final PageCatalog page;

    LoadCatalogsTask(PageCatalog page) {
        this.page = page;
    }

    @Override
    public void run() {
        // Written on the worker thread; the 3001 message sent after this line is what tells the UI
        // to read the new list.
        PageCatalog.catalogs = ProductController.getInstance().loadProductsByCategory(AppUtils.getCompanyId());
        page.handler.sendEmptyMessage(3001);
    }
}
