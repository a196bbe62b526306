/*
 * Runs on a worker thread for the choose-catalog page. The selection is read from the page when
 * the task runs, not when it is built.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.friend.ServerSync;

/**
 * Moves the product to the chosen catalog on the server and locally, tells the result through
 * 5001, hides the progress and closes the page when it succeeded.
 */
class MoveProductTask implements Runnable {
    final PageChooseCatalog page;

    MoveProductTask(PageChooseCatalog page) {
        this.page = page;
    }

    @Override
    public void run() {
        // If no catalog is chosen, or the catalog has no product behind it, the server is never
        // called and the move counts as failed.
        boolean moved = page.selectedCatalog != null && page.selectedCatalog.product != null
                && ServerSync.moveProduct2Catalog(page.productId, page.selectedCatalog.product.id);
        // Progress is hidden before either message is sent, on success and failure alike.
        page.showProgress(false, "");
        if (moved) {
            page.handler.obtainMessage(5001, "移动成功").sendToTarget();
            page.finish();
        } else {
            page.handler.obtainMessage(5001, "移动失败").sendToTarget();
        }
    }
}
