/*
 * Runnable that asks the server to delete one catalog of the current company and reports only a
 * failure.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.friend.ServerSync;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.util.AppUtils;

/**
 * Deletes one catalog on the server and locally; the stored change reloads the list. A failure is
 * shown as a toast.
 */
class DeleteCatalogTask implements Runnable {
    final PageCatalog.CatalogAdapter adapter;
    private final int catalogId;

    DeleteCatalogTask(PageCatalog.CatalogAdapter adapter, int catalogId) {
        this.adapter = adapter;
        this.catalogId = catalogId;
    }

    @Override
    public void run() {
        UpdateErrors errors = new UpdateErrors();
        // The id goes in a one-element array because deleteCatalogs takes a batch; on success
        // nothing is sent to the page.
        if (!ServerSync.deleteCatalogs(new int[] {catalogId}, AppUtils.getCompanyId(), errors)) {
            // Reaches the handler through the adapter's page; message 5001 with arg1 at 0 shows a
            // short toast.
            adapter.page.handler.obtainMessage(5001, "删除目录失败").sendToTarget();
        }
    }
}
