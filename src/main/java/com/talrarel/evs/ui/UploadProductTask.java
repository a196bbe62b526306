/*
 * Runs on a worker thread for the edit page's new-product mode. The product is sent as a
 * one-element array, and the first object returned becomes the page's current product with
 * isNewProduct cleared. The activity result is set to OK or CANCELED so the opener learns whether
 * a product was added.
 */
package com.talrarel.evs.ui;

import android.app.Activity;

import com.talrarel.evs.controller.ProductController;
import com.talrarel.evs.friend.ServerSync;
import com.talrarel.evs.model.ProductObject;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.StringUtils;

/**
 * Adds the new product from the form to the current catalog on the server and locally, makes it
 * the page's current product, uploads its images, then hides the progress.
 */
class UploadProductTask implements Runnable {
    final PageCompanyProductInfo page;

    UploadProductTask(PageCompanyProductInfo page) {
        this.page = page;
    }
    @Override
    public void run() {
        ProductObject product = new ProductObject();
        product.name = page.productNameEdit.getText().toString();
        product.description = page.productDescEdit.getText().toString();
        String priceText = page.productPriceEdit.getText().toString();
        try {
            // A blank price leaves the field at its default. Bad text such as "12,5" is caught and
            // also leaves it unset.
            if (!StringUtils.isBlank(priceText)) {
                product.price = Double.parseDouble(priceText);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The catalog id is read from the page when the task runs.
        product.catalogId = page.currentCatalogId;

        UpdateErrors errors = new UpdateErrors();
        ProductObject[] added = ServerSync.addProducts(new ProductObject[] {product},
                AppUtils.getCompanyId(), errors);
        // Success needs a non-null, non-empty result, and only the first entry is used.
        if (added != null && added.length > 0) {
            page.currentProduct = ProductController.getInstance().toProductDetail(added[0]);
            page.isNewProduct = false;
            page.setResult(Activity.RESULT_OK);
            // Images are committed under the id the server gave the new product, since it has none
            // before the add.
            page.commitMediaChanges(added[0].id);
            page.onSaveComplete(true);
        } else {
            page.setResult(Activity.RESULT_CANCELED);
            page.onSaveComplete(false);
        }
        // Progress is hidden on both outcomes, after onSaveComplete has run.
        page.showProgress(false, "正在编辑...");
    }
}
