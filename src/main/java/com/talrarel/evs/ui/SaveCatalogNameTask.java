/*
 * Runs on a worker thread for the catalog edit page and reads the page's fields when it runs. Only
 * the name changes; the rest of the row is sent as stored.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.friend.ServerSync;
import com.talrarel.evs.model.ProductObject;
import com.talrarel.evs.model.UpdateErrors;

/**
 * Renames the catalog on the server and locally to the trimmed text of the name field, tells the
 * result through 5001 and closes the page when it succeeded.
 */
class SaveCatalogNameTask implements Runnable {
    final PageCatalogEdit page;

    SaveCatalogNameTask(PageCatalogEdit page) {
        this.page = page;
    }

    @Override
    public void run() {
        UpdateErrors errors = new UpdateErrors();
        ProductObject catalog = LocalDataManager.getProduct(page.catalogId, page.companyId);
        // trim turns "  Tools " into "Tools". An empty result is not stopped here.
        catalog.name = page.nameEdit.getText().toString().trim();
        if (ServerSync.modifyCatalog(catalog, page.companyId, errors)) {
            page.handler.obtainMessage(5001, "修改成功").sendToTarget();
            page.finish();
        } else {
            page.handler.obtainMessage(5001, "修改失败").sendToTarget();
        }
    }
}
