/*
 * Handler that turns AddCompanyTask's result messages into navigation or a toast, running on the
 * looper it was created on.
 */
package com.talrarel.evs.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talrarel.evs.controller.NavigationHelper;

/**
 * 1001: the company was added, on to home and close the page; 1002: a toast with the failure code.
 */
class AddCompanyHandler extends Handler {
    final PageAddCompany page;

    AddCompanyHandler(PageAddCompany page) {
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case PageAddCompany.MSG_ADD_SUCCESS:
            NavigationHelper.getInstance().openHome(page);
            // Finished right after home is opened, so going back does not return to this page.
            page.finish();
            break;
        case PageAddCompany.MSG_ADD_FAILURE:
            // obj carries the UpdateErrors message that AddCompanyTask attached.
            Toast.makeText(page, "添加公司失败: " + msg.obj, Toast.LENGTH_SHORT).show();
            break;
        }
    }
}
