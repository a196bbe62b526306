/*
 * Lists the user's contacts with their ally status and lets the user add, accept or delete allies
 * and send invites to local or weixin contacts. At start the contacts are loaded on the app
 * executor and a cache refresh is scheduled. A content observer watches the contacts, and the
 * "friend" listener schedules further refreshes. The base class's onRefreshData hook pushes the
 * friends array into the adapter. Server replies arrive in onResult and are posted to
 * messageHandler as MSG_ERROR, MSG_INVITE_LOCAL or MSG_INVITE_WEIXIN. The listener and the
 * observer registered in onCreate are both undone in onDestroy.
 */
package com.talrarel.evs.ui;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.R;
import com.talrarel.evs.database.ListenerRegistry;
import com.talrarel.evs.model.ContactInfo;
import com.talrarel.evs.controller.ResultDispatcher;
import com.talrarel.evs.controller.ResultListener;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.Logger;
import com.talrarel.evs.util.StringUtils;

import java.util.List;

/**
 * 联系人列表页面.
 * 
 */
public class PageFriends extends BaseShareActivity implements View.OnClickListener,
		ResultListener {
	private Button inviteLocalButton;
	private Button inviteWeixinButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.page_friends);
		super.onCreate(savedInstanceState);
		inviteLocalButton = (Button) findViewById(R.id.btn_invite_local_friends);
		inviteWeixinButton = (Button) findViewById(R.id.btn_invite_weixin_friends);
		inviteLocalButton.setOnClickListener(this);
		inviteWeixinButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.catalogs_list);
		adapter = new FriendsAdapter();
		((ListView) listView).setAdapter(adapter);
		ListenerRegistry.addListener("friend", this);
		// One observer instance is registered for two URIs with notifyForDescendants true, so
		// changes under either tree reach it; the single unregisterContentObserver call in
		// onDestroy drops both registrations.
		getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, true,
				contactsObserver);
		getContentResolver().registerContentObserver(
				Uri.parse("content://icc/adn"), true,
				contactsObserver);
		// A refresh with no delay plus an immediate contact load fill the list as soon as the
		// screen opens.
		scheduleCacheRefresh(0L);
		fetchFriends();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Each return from the stopped state queues a new FriendsRequestRunnable on the executor.
		reloadFriends();
	}

	private void reloadFriends() {
		EvsApp.getInstance().executor.execute(new FriendsRequestRunnable(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ListenerRegistry.removeListener("friend", this);
		getContentResolver().unregisterContentObserver(contactsObserver);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The invite type code sent here (2 local, 3 weixin) is the same type onResult uses to
		// choose the message kind.
		case R.id.btn_invite_local_friends:// 邀请本地联系人
			sendInvite(2);
			break;
		case R.id.btn_invite_weixin_friends:// 从微信好友邀请
			sendInvite(3);
			break;
		}
	}

	ContactInfo[] friends;
	private FriendsAdapter adapter;
	/**
	 * The observer's Handler is made in a field initializer, which runs while the activity is
	 * constructed on the main thread.
	 */
	private ContentObserver contactsObserver = new FriendsDataObserver(this,
			new Handler());
	private Handler messageHandler = new FriendsMessageHandler(this);

	final void fetchFriends() {
		EvsApp
				.getInstance()
				.executor
				.execute(new FriendsLoadContactsTask(this));
	}

	@Override
	protected void onRefreshingCache() {
		super.onRefreshingCache();
		EvsApp.getInstance().executor.execute(new FriendsSyncListTask(this));
	}

	@Override
	protected void onRefreshData() {
		// Passes the activity's current friends array to the adapter, which redraws; a null array
		// shows an empty list because getCount returns 0.
		adapter.setFriends(friends);
	}

	/**
	 * 内部类Adapter.
	 * 
	 */
	private class FriendsAdapter extends BaseAdapter {
		private ContactInfo[] friendList;

		public FriendsAdapter() {
		}

		public void setFriends(ContactInfo[] list) {
			friendList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return friendList == null ? 0 : friendList.length;
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position itself, not the ContactInfo at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.friends_list_item, parent, false);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.friends_name);
				holder.inviteButton = (Button) convertView
						.findViewById(R.id.btn_invite);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are read from the list the count comes from; onRefreshData hands it the
			// activity's friends array.
			holder.nameView.setText(friendList[position].name);
			holder.inviteButton
					.setOnClickListener(new InviteClickListener(friendList[position]));
			// Status 1 shows an add button, 2 an accept button and 3 an ally label with no
			// background; any other value leaves the text and background the view already had.
			switch (friendList[position].status) {
			case 1:
				holder.inviteButton.setText("添加");
				holder.inviteButton
						.setBackgroundResource(R.drawable.btn_add_friend);
				break;
			case 2:
				holder.inviteButton.setText("接受");
				holder.inviteButton
						.setBackgroundResource(R.drawable.btn_ack_friend);
				break;
			case 3:
				holder.inviteButton.setText("盟友");
				holder.inviteButton.setBackgroundDrawable(null);
				break;
			}
			return convertView;
		}

		class InviteClickListener implements View.OnClickListener {
			private ContactInfo friend;

			public InviteClickListener(ContactInfo friend) {
				this.friend = friend;
			}

			@Override
			public void onClick(View v) {
				// Request codes 6 (add), 8 (accept, with 1 as the answer) and 7 (delete) come back
				// as the type in onResult, where only an error reply leads to a message, since its
				// type switch handles just 2 and 3.
				switch (friend.status) {
				case 1:
					Toast.makeText(PageFriends.this, "邀请用户成为盟友",
							Toast.LENGTH_SHORT).show();
					ResultDispatcher
							.getInstance()
							.addFriend(6,
									friend.phone, PageFriends.this);
					break;
				case 2:
					Toast.makeText(PageFriends.this, "接受用户成为盟友的请求",
							Toast.LENGTH_SHORT).show();
					ResultDispatcher.getInstance().ackFriend(
							8, friend.phone, 1,
							PageFriends.this);
					break;
				case 3:
					Toast.makeText(PageFriends.this, "删除盟友", Toast.LENGTH_SHORT)
							.show();
					ResultDispatcher.getInstance().deleteFriend(
							7, friend.phone,
							PageFriends.this);
					break;
				}
			}
		}

		private class ViewHolder {
			public TextView nameView;
			public Button inviteButton;
		}
	}

	private static final String LOG_TAG = "PageFriends";

	/**
	 * Returns the shared static list as is; it starts as null, so callers must expect null.
	 */
	public static List<String> getFriendPhones() {
		return cachedFriendPhones;
	}

	static List<String> cachedFriendPhones;

	private void sendInvite(int type) {
		EvsApp.getInstance().executor.execute(new FriendsRequestTask(this,
				type));
	}

	@Override
	public void onChanged(String filter) {
		Logger.logDebug(LOG_TAG, "onDataChanged");
		super.onChanged(filter);
		// Each change event schedules a cache refresh with a delay of 100, instead of the 0 used
		// at start.
		scheduleCacheRefresh(100L);
	}

	@Override
	public void onMessage(String msg) {
	}

	@Override
	public void onResult(int type, String content) {
		Message msg;
		// The error check comes first, so a reply carrying an error is posted as MSG_ERROR with
		// the error text whatever its type; for example, a failed add request (type 6) still posts
		// a message, while a successful one posts nothing.
		String error = AppUtils.getErrorMessage(content);
		if (!StringUtils.isBlank(error)) {
			msg = messageHandler.obtainMessage(MSG_ERROR);
			msg.obj = error;
			msg.sendToTarget();
		}
		else
			switch (type) {
			case 2:
				// Results go through messageHandler, so they are handled on the handler's thread
				// rather than on the caller's.
				msg = messageHandler.obtainMessage(MSG_INVITE_LOCAL);
				msg.obj = content;
				msg.sendToTarget();
				break;
			case 3:
				msg = messageHandler.obtainMessage(MSG_INVITE_WEIXIN);
				msg.obj = content;
				msg.sendToTarget();
				break;
			}
	}

	static final int MSG_ERROR = -1001;
	static final int MSG_INVITE_LOCAL = 101;
	static final int MSG_INVITE_WEIXIN = 102;
}
