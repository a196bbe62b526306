/*
 * Runs on a worker thread and is built by the catalog list's adapter. It reaches the page only
 * through the page's handler and never touches views directly.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.friend.ServerSync;
import com.talrarel.evs.model.ProductObject;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.util.AppUtils;

/**
 * Moves a catalog into (1) or out of (0) the secure box on the server and locally. Moving in
 * tells the page through 3003, which shows the box's password; a failure is shown as a toast.
 */
class MoveCatalogTask implements Runnable {
    final PageCatalog.CatalogAdapter adapter;
    private final int catalogId;
    private final int inSecBox;

    MoveCatalogTask(PageCatalog.CatalogAdapter adapter, int catalogId, int inSecBox) {
        this.adapter = adapter;
        this.catalogId = catalogId;
        this.inSecBox = inSecBox;
    }

    @Override
    public void run() {
        UpdateErrors errors = new UpdateErrors();
        // The local row is the base, so every other field is sent to the server as stored and only
        // inSecBox changes.
        ProductObject catalog = LocalDataManager.getProduct(catalogId, AppUtils.getCompanyId());
        catalog.inSecBox = inSecBox;
        if (ServerSync.modifyCatalog(catalog, AppUtils.getCompanyId(), errors)) {
            // A successful move out (0) sends no message, so in that case the list hears nothing
            // from this task.
            if (inSecBox == 1) {
                adapter.page.handler.obtainMessage(3003, true).sendToTarget();
            }
        } else {
            // The failure text travels as the message object under 5001.
            adapter.page.handler.obtainMessage(5001, "设置失败").sendToTarget();
        }
    }
}
