package com.talrarel.evs.ui;

import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.controller.ResultDispatcher;
import com.talrarel.evs.model.ContactInfo;

import java.util.List;

/**
 * Loads phone contacts, queries their status as code 4, then queries the friends as code 5, in that order.
 */
class FriendsLoadContactsTask implements Runnable {
    final PageFriends page;

    FriendsLoadContactsTask(PageFriends page) {
        this.page = page;
    }
    @Override
    public void run() {
        List<ContactInfo> contactList = LocalDataManager.getPhoneContacts();
        ResultDispatcher.getInstance().queryContactsStatus(4, contactList, this.page);
        ResultDispatcher.getInstance().queryFriends(5, this.page);
    }
}
