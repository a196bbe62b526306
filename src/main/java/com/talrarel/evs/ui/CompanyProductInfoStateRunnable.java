/*
 * Job that refreshes the page according to its edit mode: mode 0 notifies a company change, mode 1
 * updates the current product, and any other mode does nothing.
 */
package com.talrarel.evs.ui;

class CompanyProductInfoStateRunnable implements Runnable {
    final PageCompanyProductInfo page;

    CompanyProductInfoStateRunnable(PageCompanyProductInfo page) {
        this.page = page;
    }
    @Override
    public void run() {
        if (this.page.editMode == 0) {
            this.page.notifyCompanyChanged();
        } else if (this.page.editMode == 1) {
            this.page.updateCurrentProduct();
        }
    }
}
