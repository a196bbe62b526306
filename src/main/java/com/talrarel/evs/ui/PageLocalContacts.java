/*
 * Loads contacts on the executor through LocalContactsLoadTask and attaches the list later, in
 * bindListView. The adapter exists from onCreate but only draws once attached. The adapter reads
 * the page's contacts list directly, and the indexer given through setSectionIndexer decides which
 * rows show a header. The scroll listener shares sectionIndex, sectionLayout and sectionTitle to
 * drive the pinned header. setSectionIndexer must be called before bindListView, since getView
 * asks the indexer on every row.
 */
package com.talrarel.evs.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地联系人页面: the device's contacts who are not in the friends list, by section letter, each
 * with an invite that sends the text given as extra "content" by SMS.
 */
public class PageLocalContacts extends Activity {
	String content;
	List<ContactItem> contacts = new ArrayList<ContactItem>();
	/**
	 * The section order: "#" first, then A to Z, the same letters getSectionLetter returns.
	 */
	String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	AlphabetIndexer alphabetIndexer;
	ContactAdapter contactAdapter;
	Handler handler = new LocalContactsHandler(this);
	// -1 so the first scroll report sets the pinned section letter.
	int sectionIndex = -1;
	View sectionLayout;
	TextView sectionTitle;
	private ListView contactsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_local_contacts);
		content = getIntent().getStringExtra("content");
		contactsList = (ListView) findViewById(R.id.contacts_list);
		sectionLayout = findViewById(R.id.section_layout);
		sectionTitle = (TextView) findViewById(R.id.section_title);
		contactAdapter = new ContactAdapter(this);
		EvsApp.getInstance().executor.execute(new LocalContactsLoadTask(this));
	}

	void bindListView() {
		contactsList.setAdapter(contactAdapter);
		contactsList.setOnScrollListener(new LocalContactsScrollListener(this));
	}

	/**
	 * The section a sort key files under: its first letter, or "#" when that is no letter A-Z.
	 */
	String getSectionLetter(String sortKey) {
		// "zhang" gives "Z", "7abc" gives "#", and null or "" give "#".
		String letter = sortKey == null || sortKey.length() == 0 ? "#"
				: sortKey.substring(0, 1).toUpperCase();
		return letter.matches("[A-Z]") ? letter : "#";
	}

	/**
	 * Rows of contacts; the first row of each section shows the section letter.
	 */
	class ContactAdapter extends BaseAdapter {
		final PageLocalContacts page;
		private AlphabetIndexer sectionIndexer;

		ContactAdapter(PageLocalContacts page) {
			this.page = page;
		}

		void setSectionIndexer(AlphabetIndexer indexer) {
			sectionIndexer = indexer;
		}

		@Override
		public int getCount() {
			return page.contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return page.contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactItem item = page.contacts.get(position);
			if (convertView == null) {
				// Recycled rows come back as they were, so the header's visibility must be set in
				// both branches below.
				convertView = getLayoutInflater().inflate(
						R.layout.local_contacts_item, parent, false);
			}
			TextView sortKeyView = (TextView) convertView.findViewById(R.id.sort_key);
			// Example: rows Amy, Anna, Bob. Row 1 is in section A, whose first row is 0, so only
			// rows 0 and 2 show their sort key as a header.
			int section = sectionIndexer.getSectionForPosition(position);
			if (position == sectionIndexer.getPositionForSection(section)) {
				sortKeyView.setText(item.sortKey);
				sortKeyView.setVisibility(View.VISIBLE);
			} else {
				sortKeyView.setVisibility(View.GONE);
			}
			((TextView) convertView.findViewById(R.id.contact_name)).setText(item.name);
			// A new listener is made on every bind, so the invite stays tied to the contact now
			// shown even when the row view is recycled.
			convertView.findViewById(R.id.btn_invite).setOnClickListener(
					new InviteSmsClickListener(this, item));
			return convertView;
		}
	}

	/**
	 * A plain holder filled through its setters. Rows show name, and sortKey only on a section's
	 * first row.
	 */
	static class ContactItem {
		String name;
		String sortKey;
		String phone;

		void setName(String name) {
			this.name = name;
		}

		void setSortKey(String sortKey) {
			this.sortKey = sortKey;
		}

		void setPhone(String phone) {
			this.phone = phone;
		}
	}
}
