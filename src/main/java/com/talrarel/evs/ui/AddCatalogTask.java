/*
 * Runnable for background work that creates the named catalog on the server under the current
 * company and writes the returned catalog into local storage.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.friend.ServerSync;
import com.talrarel.evs.model.ProductObject;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.util.AppUtils;

/**
 * Adds a catalog on the server, then stores it locally; the stored change reloads the list. A
 * failure is shown as a toast.
 */
class AddCatalogTask implements Runnable {
    final PageCatalog page;
    private final String name;

    AddCatalogTask(PageCatalog page, String name) {
        this.page = page;
        this.name = name;
    }

    @Override
    public void run() {
        UpdateErrors errors = new UpdateErrors();
        ProductObject catalog = ServerSync.addCatalog(name, AppUtils.getCompanyId(), errors);
        if (catalog != null) {
            // Wrapped in a one-element array because syncProducts takes a batch.
            LocalDataManager.syncProducts(new ProductObject[] {catalog}, AppUtils.getCompanyId());
        } else {
            // 5001 makes BaseShareActivity's handler show obj as a toast; arg1 is 0 here, which
            // equals Toast.LENGTH_SHORT.
            page.handler.obtainMessage(5001, "新增目录失败").sendToTarget();
        }
    }
}
