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
        case 1001:
            NavigationHelper.getInstance().openHome(page);
            page.finish();
            break;
        case 1002:
            Toast.makeText(page, "添加公司失败: " + msg.obj, Toast.LENGTH_SHORT).show();
            break;
        }
    }
}
