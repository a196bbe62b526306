/*
 * Runs on a worker thread. The progress dialog is hidden after syncCatalogs returns, whatever the
 * sync did.
 */
package com.talrarel.evs.ui;

/**
 * Syncs the catalogs and their logos with the server, then hides the progress dialog the sync may
 * have shown.
 */
class SyncCatalogsTask implements Runnable {
    final PageCatalog page;

    SyncCatalogsTask(PageCatalog page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.syncCatalogs();
        page.showProgress(false, "更新目录中...");
    }
}
