/*
 * Runs on a worker thread for the catalog list. The result of modifyCatalogOrders and the errors
 * it collects are never read, and the page is not told.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.friend.ServerSync;
import com.talrarel.evs.model.ProductRank;
import com.talrarel.evs.model.UpdateErrors;

import java.util.List;

/**
 * Sends the catalogs' new ranks to the server, which also stores them locally.
 */
class SaveCatalogOrderTask implements Runnable {
    final PageCatalog page;
    private final List<ProductRank> ranks;

    SaveCatalogOrderTask(PageCatalog page, List<ProductRank> ranks) {
        this.page = page;
        // The list is kept as given, not copied, so it must not change before the task runs.
        this.ranks = ranks;
    }

    @Override
    public void run() {
        UpdateErrors errors = new UpdateErrors();
        ServerSync.modifyCatalogOrders(ranks, errors);
    }
}
