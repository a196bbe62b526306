/*
 * Runnable that creates a company through SyncDataImpl. On success it points the stored user at
 * the company, writes the company into the local database, reloads the config and sets
 * AppUtils.mode to 2, and only then tells the page through resultHandler. Because the success
 * message goes last, the new company is already stored by the time AddCompanyHandler opens home.
 */
package com.talrarel.evs.ui;

import android.os.Message;

import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.database.UserPrefs;
import com.talrarel.evs.friend.SyncDataImpl;
import com.talrarel.evs.model.CompanyInfo;
import com.talrarel.evs.model.Customer;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.util.AppUtils;

/**
 * Adds the signed-in user's company on the server; on success the company is stored as the
 * user's and the page gets 1001, else 1002 with the server's code.
 */
class AddCompanyTask implements Runnable {
    final PageAddCompany page;
    final String enterpriseName;

    AddCompanyTask(PageAddCompany page, String enterpriseName) {
        this.page = page;
        this.enterpriseName = enterpriseName;
    }

    @Override
    public void run() {
        UpdateErrors error = new UpdateErrors();
        CompanyInfo companyInfo = SyncDataImpl.addMajorCompany(enterpriseName, error);
        // On failure nothing local changes; only the error message goes back to the page.
        if (companyInfo == null) {
            Message msg = page.resultHandler.obtainMessage(PageAddCompany.MSG_ADD_FAILURE);
            msg.obj = error.message;
            msg.sendToTarget();
            return;
        }
        // Loads, changes and saves the stored user again, so its other fields keep their values.
        Customer.CustomerUser user = UserPrefs.loadUser();
        user.groupId = companyInfo.companyId;
        UserPrefs.saveUser(user);
        LocalDataManager.syncCompanies(new CompanyInfo[]{companyInfo});
        AppUtils.reloadConfig();
        AppUtils.mode = 2;
        page.resultHandler.sendEmptyMessage(PageAddCompany.MSG_ADD_SUCCESS);
    }
}
