/*
 * Background job that reads contacts from the phone contacts provider and then from the SIM, drops
 * each one whose normalized number is a friend's, and appends the rest to the page's contact list.
 * It then sorts that list by section letter and copies it into an in-memory cursor for the
 * alphabet indexer. Finally it hands the indexer to the adapter and posts message 102 so the
 * handler binds the list.
 */
package com.talrarel.evs.ui;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.AlphabetIndexer;

import com.talrarel.evs.util.DataUtil;

import java.util.Collections;
import java.util.Comparator;

class LocalContactsLoadTask implements Runnable {
    final PageLocalContacts page;

    LocalContactsLoadTask(PageLocalContacts page) {
        this.page = page;
    }
    @Override
    public void run() {
        // Rows come back ordered by the primary sort key; a query can return null, and the check
        // below then skips the loop.
        Cursor phoneCursor = this.page.getContentResolver().query(Phone.CONTENT_URI, new String[]{"display_name", Phone.SORT_KEY_PRIMARY, "data1"}, null, null, Phone.SORT_KEY_PRIMARY);
        String sectionLetter;
        String phone;
        String name;
        PageLocalContacts.ContactItem contact;
        if (phoneCursor != null && phoneCursor.moveToFirst()) {
            do {
                // Columns follow the projection: 0 name, 1 sort key, 2 phone; the section letter
                // is getSectionLetter of the sort key.
                name = phoneCursor.getString(0);
                sectionLetter = this.page.getSectionLetter(phoneCursor.getString(1));
                phone = phoneCursor.getString(2);
                // Skip numbers that already belong to a friend
                if (PageFriends.getFriendPhones() == null || !PageFriends.getFriendPhones().contains(DataUtil.normalizePhoneNumber(phone))) {
                    // Reached when there is no friend phone list or it lacks the normalized
                    // number; the contact still stores the raw number.
                    contact = new PageLocalContacts.ContactItem();
                    contact.setName(name);
                    contact.setSortKey(sectionLetter);
                    contact.setPhone(phone);
                    this.page.contacts.add(contact);
                }
            } while (phoneCursor.moveToNext());
        }
        // SIM entries are read from the SIM contacts provider with the same projection and sort
        // order as the phone entries.
        Cursor simCursor = this.page.getContentResolver().query(Uri.parse("content://icc/adn"), new String[]{"display_name", Phone.SORT_KEY_PRIMARY, "data1"}, null, null, Phone.SORT_KEY_PRIMARY);
        if (simCursor != null && simCursor.moveToFirst()) {
            do {
                // Same columns as above.
                name = simCursor.getString(0);
                sectionLetter = this.page.getSectionLetter(simCursor.getString(1));
                phone = simCursor.getString(2);
                // Same friend filter as for phone rows.
                if (PageFriends.getFriendPhones() == null || !PageFriends.getFriendPhones().contains(DataUtil.normalizePhoneNumber(phone))) {
                    contact = new PageLocalContacts.ContactItem();
                    contact.setName(name);
                    contact.setSortKey(sectionLetter);
                    contact.setPhone(phone);
                    this.page.contacts.add(contact);
                }
            } while (simCursor.moveToNext());
        }
        // Phone rows come before SIM rows: a stable sort by section letter ("#" first, as in the
        // alphabet) brings each section together. The indexer reads the listed rows, so its
        // positions are the list's; column 1 carries the section letter it reads.
        Collections.sort(this.page.contacts, new Comparator<PageLocalContacts.ContactItem>() {
            @Override
            public int compare(PageLocalContacts.ContactItem a, PageLocalContacts.ContactItem b) {
                // Example: phone rows with letters B, #, A followed by a SIM row with letter A end
                // up as #, A (phone), A (SIM), B.
                return a.sortKey.compareTo(b.sortKey);
            }
        });
        MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", Phone.SORT_KEY_PRIMARY, "data1"});
        for (PageLocalContacts.ContactItem item : this.page.contacts) {
            cursor.addRow(new Object[]{item.name, item.sortKey, item.phone});
        }
        // Letting the activity manage these cursors ties their lifecycle to the page's lifecycle.
        this.page.startManagingCursor(cursor);
        if (phoneCursor != null) this.page.startManagingCursor(phoneCursor);
        if (simCursor != null) this.page.startManagingCursor(simCursor);
        // AlphabetIndexer finds the position of each letter of the page's alphabet by binary
        // search over column 1, so it needs the sorted order built above.
        this.page.alphabetIndexer = new AlphabetIndexer(cursor, 1, this.page.alphabet);
        this.page.contactAdapter.setSectionIndexer(this.page.alphabetIndexer);
        // 102 is posted last, after the indexer is in place, so the handler binds the list with
        // the indexer ready.
        this.page.handler.sendEmptyMessage(102);
    }
}
