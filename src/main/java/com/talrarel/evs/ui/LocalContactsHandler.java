/*
 * Handler for the local contacts page that binds the list only on message 102, and only when at
 * least one contact was loaded.
 */
package com.talrarel.evs.ui;

import android.os.Handler;
import android.os.Message;

class LocalContactsHandler extends Handler {
    final PageLocalContacts page;

    LocalContactsHandler(PageLocalContacts page) {
        this.page = page;
    }
    @Override
    public void handleMessage(Message msg) {
        if (102 == msg.what && this.page.contacts.size() > 0) {
            this.page.bindListView();
        }
    }
}
