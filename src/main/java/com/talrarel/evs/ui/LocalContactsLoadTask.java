package com.talrarel.evs.ui;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.AlphabetIndexer;

import com.talrarel.evs.util.DataUtil;

import java.util.Collections;
import java.util.Comparator;

/**
 * Builds the contact list from phone and SIM contacts, leaving out numbers that already belong to
 * friends, then sets up the section index.
 */
class LocalContactsLoadTask implements Runnable {
    final PageLocalContacts page;

    LocalContactsLoadTask(PageLocalContacts page) {
        this.page = page;
    }
    @Override
    public void run() {
        Cursor junkPhones = this.page.getContentResolver().query(Phone.CONTENT_URI, new String[]{"display_name", Phone.SORT_KEY_PRIMARY, "data1"}, null, null, Phone.SORT_KEY_PRIMARY);
        String to;
        String toPinyin;
        String str;
        PageLocalContacts.ContactItem contact;
        if (junkPhones != null && junkPhones.moveToFirst()) {
            do {
                // Columns follow the projection: 0 name, 1 sort key, 2 phone. Here str is the
                // name, to is getSectionLetter of the sort key, and toPinyin is the phone.
                str = junkPhones.getString(0);
                to = this.page.getSectionLetter(junkPhones.getString(1));
                toPinyin = junkPhones.getString(2);
                // Skip numbers that already belong to a friend
                if (PageFriends.setupScrollListener() == null || !PageFriends.setupScrollListener().contains(DataUtil.normalizePhoneNumber(toPinyin))) {
                    contact = new PageLocalContacts.ContactItem();
                    contact.setName(str);
                    contact.setSortKey(to);
                    contact.setPhone(toPinyin);
                    this.page.contacts.add(contact);
                }
            } while (junkPhones.moveToNext());
        }
        Cursor junkSims = this.page.getContentResolver().query(Uri.parse("content://icc/adn"), new String[]{"display_name", Phone.SORT_KEY_PRIMARY, "data1"}, null, null, Phone.SORT_KEY_PRIMARY);
        if (junkSims != null && junkSims.moveToFirst()) {
            do {
                // Same columns, but the variables swap roles: to is the name, toPinyin the section
                // letter, and str the phone.
                to = junkSims.getString(0);
                toPinyin = this.page.getSectionLetter(junkSims.getString(1));
                str = junkSims.getString(2);
                if (PageFriends.setupScrollListener() == null || !PageFriends.setupScrollListener().contains(DataUtil.normalizePhoneNumber(str))) {
                    contact = new PageLocalContacts.ContactItem();
                    contact.setName(to);
                    contact.setSortKey(toPinyin);
                    contact.setPhone(str);
                    this.page.contacts.add(contact);
                }
            } while (junkSims.moveToNext());
        }
        // Phone rows come before SIM rows: a stable sort by section letter ("#" first, as in the
        // alphabet) brings each section together. The indexer reads the listed rows, so its
        // positions are the list's; column 1 carries the section letter it reads.
        Collections.sort(this.page.contacts, new Comparator<PageLocalContacts.ContactItem>() {
            @Override
            public int compare(PageLocalContacts.ContactItem a, PageLocalContacts.ContactItem b) {
                return a.sortKey.compareTo(b.sortKey);
            }
        });
        MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", Phone.SORT_KEY_PRIMARY, "data1"});
        for (PageLocalContacts.ContactItem item : this.page.contacts) {
            cursor.addRow(new Object[]{item.name, item.sortKey, item.phone});
        }
        this.page.startManagingCursor(cursor);
        if (junkPhones != null) this.page.startManagingCursor(junkPhones);
        if (junkSims != null) this.page.startManagingCursor(junkSims);
        this.page.alphabetIndexer = new AlphabetIndexer(cursor, 1, this.page.alphabet);
        this.page.contactAdapter.setSectionIndexer(this.page.alphabetIndexer);
        this.page.handler.sendEmptyMessage(102);
    }
}
