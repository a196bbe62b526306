package com.talrarel.evs.ui;

import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.model.ContactInfo;

import java.util.ArrayList;

/**
 * Reloads friends, posts 3001, then adds each friend's phone to the static cache.
 */
class FriendsSyncListTask implements Runnable {
    final PageFriends page;

    FriendsSyncListTask(PageFriends page) {
        this.page = page;
    }
    @Override
    public void run() {
        this.page.friends = LocalDataManager.getFriends();
        this.page.handler.sendEmptyMessage(3001);
        if (PageFriends.cachedFriendPhones == null) {
            PageFriends.cachedFriendPhones = new ArrayList<>();
        } else {
            PageFriends.cachedFriendPhones.clear();
        }
        // The cache holds the phones of this load only: null or empty results leave it empty;
        // null entries are skipped.
        if (this.page.friends != null && this.page.friends.length > 0) {
            for (ContactInfo info : this.page.friends) {
                if (info != null) {
                    PageFriends.cachedFriendPhones.add(info.phone);
                }
            }
        }
    }
}
