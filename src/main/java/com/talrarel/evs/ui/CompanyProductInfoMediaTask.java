/*
 * Background job that deletes one media item on the server and, when that succeeds, refreshes the
 * page's product and its media. The page's deletingImage flag is cleared at the end whether or not
 * the delete succeeded.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.database.ListenerRegistry;
import com.talrarel.evs.model.MediaObject;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.friend.ServerSync;

class CompanyProductInfoMediaTask implements Runnable {
    final PageCompanyProductInfo page;
    private final MediaObject media;

    CompanyProductInfoMediaTask(PageCompanyProductInfo page, MediaObject media) {
        this.page = page;
        this.media = media;
    }
    @Override
    public void run() {
        UpdateErrors error = new UpdateErrors();
        if (ServerSync.deleteMedia(this.media, error)) {
            // The product is refreshed here only when no icon_media listener is registered for
            // this page.
            if (!ListenerRegistry.hasListener("icon_media", this.page)) {
                this.page.updateCurrentProduct();
            }
            // Media are resynced only in edit mode 1, and only when a product is loaded.
            if (this.page.editMode == 1 && this.page.currentProduct != null && this.page.currentProduct.product != null) {
                this.page.syncProductMedia(this.page.currentProduct.product.id);
            }
        }
        this.page.deletingImage = false;
    }
}
