package com.talrarel.evs.ui;

import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.controller.ResultDispatcher;
import com.talrarel.evs.model.ContactInfo;

import java.util.List;

/**
 * Loads phone contacts, dispatches them as message 4, then sends default message 5, in that order.
 */
class FriendsLoadContactsTask implements Runnable {
    final PageFriends page;

    FriendsLoadContactsTask(PageFriends page) {
        this.page = page;
    }
    @Override
    public void run() {
        List<ContactInfo> contactList = LocalDataManager.getPhoneContacts();
        ResultDispatcher.getInstance().dispatchMessageList(4, contactList, this.page);
        ResultDispatcher.getInstance().dispatchDefaultMessage(5, this.page);
    }
}
