/*
 * Holds page.refreshingKey while it loads the catalog and posts 3001. Any other code synchronized
 * on that key waits until both steps are done.
 */
package com.talrarel.evs.ui;

class ProductSyncRunnable implements Runnable {
    final PageProducts page;
    
    ProductSyncRunnable(PageProducts act) {
        page = act;
    }
    
    public void run() {
        synchronized (page.refreshingKey) {
            page.loadCatalog();
            page.handler.sendEmptyMessage(3001);
        }
    }
}
