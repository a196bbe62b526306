/*
 * Syncs the current catalog's products from the server and then checks that their images are
 * cached, working off the main thread. The catalog is marked true in PageProducts.catalogLoaded
 * for the duration and set back to false near the end.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.model.ProductObject;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.friend.SyncDataImpl;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.Logger;

class ProductCatalogSyncRunnable implements Runnable {
    final PageProducts page;
    
    ProductCatalogSyncRunnable(PageProducts act) {
        page = act;
    }
    
    @Override
    public void run() {
        PageProducts.catalogLoaded.put(PageProducts.currentCatalogId, true);
        UpdateErrors errors = new UpdateErrors();
        // The progress message is shown only when the list is empty, so a refresh over items that
        // are already shown runs without it.
        if (page.adapter.getCount() == 0) {
            page.showProgress(true, "正在更新产品内容，请稍候...");
        }
        
        boolean noImages = page.noProductHasImage();
        
        ProductObject[] objects = SyncDataImpl.getInstance().syncProducts(PageProducts.currentCatalogId,
                AppUtils.getCompanyId(), noImages, errors);
        Logger.logDebug("PageProducts", "syncProductsOfCatalog result: " + errors.toString());
        
        if (objects != null && objects.length > 0) {
            PageProducts.runDownloadImages(page, objects, true);
        }
        
        objects = LocalDataManager.getChildProducts(PageProducts.currentCatalogId, AppUtils.getCompanyId());
        
        // Only this pass, over the locally stored children of the catalog, decides the follow-up.
        // If it reports false, a cache refresh is scheduled with a delay of 100.
        boolean cached = PageProducts.runDownloadImages(page, objects, false);
        
        PageProducts.catalogLoaded.put(PageProducts.currentCatalogId, false);
        if (!cached) {
            page.scheduleCacheRefresh(100L);
        }
        
        page.showProgress(false, "");
    }
}
