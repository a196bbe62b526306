/*
 * Background job that saves the stored user's edited nickname and the password encoded by
 * DigestUtils with the user name. When the page requires a company, it first creates that company
 * and switches the app into the company role. Results go back to the page handler: 1002 with the
 * phone, the plain password and the company name on success, or 1001 with the error text on
 * failure.
 */
package com.talrarel.evs.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.database.UserPrefs;
import com.talrarel.evs.model.CompanyInfo;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.model.Customer.CustomerUser;
import com.talrarel.evs.friend.SyncDataImpl;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.DigestUtils;
import com.talrarel.evs.util.Logger;

class LoginEditSubmitTask implements Runnable {
    final PageLoginEditCurrentUserInfo page;

    LoginEditSubmitTask(PageLoginEditCurrentUserInfo page) {
        this.page = page;
    }
    @Override
    public void run() {
        CustomerUser currentUser = UserPrefs.loadUser();
        currentUser.nickname = this.page.nameEdit.getText().toString();
        // The password is encoded together with the login name, so the stored value depends on
        // both.
        currentUser.password = DigestUtils.encodeWithSalt(currentUser.name, this.page.passwordEdit.getText().toString());
        String companyName = this.page.companyNameEdit.getText().toString();
        UpdateErrors error = new UpdateErrors();
        if (this.page.companyRequired) {
            Logger.logDebug("PageLoginEditInfo", "begin to add company");
            CompanyInfo companyInfo = SyncDataImpl.addMajorCompany(companyName, error);
            // A failed company creation stops here, so the user info is not saved.
            if (companyInfo == null) {
                Message msg = new Message();
                msg.what = 1001;
                msg.obj = error.message;
                this.page.handler.sendMessage(msg);
                Logger.logError("PageLoginEditInfo", "添加公司失败, fail code = " + error.message);
                return;
            }
            // Switches the app to the company role before saving the user, who now belongs to it.
            currentUser.groupId = companyInfo.companyId;
            AppUtils.reloadConfig();
            AppUtils.counter = 0;
            AppUtils.mode = 2;
            AppUtils.saveString("Role", "Company");
            LocalDataManager.syncCompanies(new CompanyInfo[]{companyInfo});
            Logger.logDebug("PageLoginEditInfo", "add company success");
        }
        if (SyncDataImpl.editUserInfo(currentUser)) {
            // On success the encoded password becomes the app's auth token.
            AppUtils.authToken = currentUser.password;
            Message msg = this.page.handler.obtainMessage(1002);
            Bundle bundle = new Bundle();
            bundle.putString("phone", currentUser.name);
            // The plain password as typed is sent back so the 1002 dialog can show it.
            bundle.putString("password", this.page.passwordEdit.getText().toString());
            bundle.putString("companyname", this.page.companyNameEdit.getText().toString());
            msg.setData(bundle);
            msg.sendToTarget();
            return;
        }
        // editUserInfo does not receive the error object, so this text comes from the company
        // step, or is whatever a fresh UpdateErrors holds.
        Message msg = new Message();
        msg.what = 1001;
        msg.obj = error.message;
        this.page.handler.sendMessage(msg);
        Log.e("PageLoginEditInfo", "endEdit result failed");
    }
}
