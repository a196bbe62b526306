/*
 * Confirm button of the product delete dialog; the delete itself runs on the app's executor.
 */
package com.talrarel.evs.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.friend.ServerSync;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.util.AppUtils;

/**
 * Dialog confirm button: deletes the current product on the server and locally off the UI thread,
 * then closes the page; a failure is shown as a toast.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final PageCompanyProductInfo page;

    DeleteConfirmListener(PageCompanyProductInfo page) {
        this.page = page;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The id is read when the button is pressed, on the UI thread, so the worker deletes the
        // product shown at that moment.
        final int[] ids = {page.currentProduct.product.id};
        EvsApp.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                UpdateErrors errors = new UpdateErrors();
                if (ServerSync.deleteProducts(ids, AppUtils.getCompanyId(), page.currentCatalogId, errors)) {
                    // RESULT_OK is set before finish so that the caller receives it.
                    page.setResult(Activity.RESULT_OK);
                    page.finish();
                } else {
                    page.handler.obtainMessage(5001, "删除失败").sendToTarget();
                }
            }
        });
    }
}
