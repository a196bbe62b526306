/*
 * Polls a push source in the background and turns invitation items into notifications and locally
 * stored contacts. onStartCommand sets up the notification template, the notification manager and
 * a pending intent that opens PageFriends, then sets the static running flag and starts a
 * PollThread if none is alive. Each poll round sleeps, fetches items through
 * PushRepository.queryPushInfo, and passes each item to handlePush. For kinds 1 and 2, handlePush
 * posts a notification and queues a ContactInfo in friends; after the batch the poll thread writes
 * the queued contacts with LocalDataManager.updateFriends and clears the list. handlePush relies
 * on fields that only onStartCommand sets, so it must not run before a start command.
 */
package com.talrarel.evs.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talrarel.evs.R;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.friend.PushRepository;
import com.talrarel.evs.model.ContactInfo;
import com.talrarel.evs.model.ItemInfo;
import com.talrarel.evs.ui.PageFriends;
import com.talrarel.evs.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class MessageService extends Service {

	private static final String TAG = "MessageService";

	/**
	 * Static, so every instance shares it; the poll loop checks it once per round, and the loop
	 * ends only after a round finishes with it false.
	 */
	public static boolean running = false;

	/**
	 * Contacts collected by handlePush during one batch. The list is created on first use and
	 * emptied after each batch's database update.
	 */
	List<ContactInfo> friends;

	private PollThread pollThread = null;

	private Intent pageIntent = null;
	private PendingIntent pendingIntent = null;
	private Notification notification = null;
	private NotificationManager notificationManager = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// handlePush passes this object to Notification.Builder.recoverBuilder, so it must exist
		// before any push is handled.
		notification = new Notification();
		notification.icon = R.drawable.icon;
		// 设置通知的事件消息
		notification.tickerText = "邀请消息";
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		pageIntent = new Intent(this, PageFriends.class);
		pendingIntent = PendingIntent.getActivity(this, 0, pageIntent, 0);

		// Set before the check so a poll thread still alive keeps polling, and a new thread's first
		// loop check sees true.
		running = true;
		// One PollThread per service: a later start command keeps the live one, which owns friends.
		if (pollThread == null || !pollThread.isAlive()) {
			pollThread = new PollThread();
			pollThread.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// Polls for push messages every 20 seconds while the service is running
	class PollThread extends Thread {
		@Override
		public void run() {
			Logger.logDebug(TAG, "message service is launched");
			while (running) {
				Logger.logDebug(TAG, "message thread is running");

				try {
					// The sleep comes before the fetch, so the first poll runs 20 seconds after
					// the thread starts. An interrupt skips that round's fetch, and the loop goes
					// on while running is true.
					Thread.sleep(20000);
					List<ItemInfo> pushList = fetchPushMessages();
					if (pushList != null && pushList.size() != 0) {
						Logger.logDebug(TAG, "message  service: push size :: "
								+ pushList.size());
						for (int i = 0, num = pushList.size(); i < num; i++) {
							ItemInfo item = pushList.get(i);
							handlePush(item);
						}

						// Contacts are saved once per batch, not once per item; for example, three
						// kind-1 items give one updateFriends call with three contacts. Clearing
						// afterwards stops the next batch from writing them again.
						if (friends != null && friends.size() > 0) {
							Logger.logDebug(TAG,
									"message service: begin to update friends");
							LocalDataManager.updateFriends(
									friends.toArray(new ContactInfo[0]), false);
							friends.clear();
						}

					} else {
						Logger.logDebug(TAG, "no push message");
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	}

	private void handlePush(ItemInfo item) {
		Logger.logDebug(TAG, "processPushInfo ");

		if (item != null) {
			// Kinds 1 and 2 differ only in notification id (1002 and 1001). A later item of the
			// same kind replaces the earlier notification with that id, and any other kind is
			// ignored.
			switch (item.kind) {
			case 1:
				notification = Notification.Builder.recoverBuilder(MessageService.this, notification).setContentTitle("新邀请消息")
						.setContentText(item.text + "邀请您成为他的轻盟友").setContentIntent(pendingIntent).build();
				notificationManager.notify(1002, notification);
				if (friends == null) {
					friends = new ArrayList<ContactInfo>();
				}
				ContactInfo friend = new ContactInfo();
				// The item's title serves as both phone and display name, and each queued contact
				// gets status 3.
				friend.phone = item.title;
				friend.name = friend.phone;
				friend.status = 3;
				friends.add(friend);
				break;
			case 2:
				notification = Notification.Builder.recoverBuilder(MessageService.this, notification).setContentTitle("新邀请消息")
						.setContentText(item.text + "邀请您成为他的轻盟友").setContentIntent(pendingIntent).build();
				notificationManager.notify(1001, notification);
				if (friends == null) {
					friends = new ArrayList<ContactInfo>();
				}
				ContactInfo friend1 = new ContactInfo();
				friend1.phone = item.title;
				friend1.name = friend1.phone;
				friend1.status = 3;
				friends.add(friend1);
				break;
			default:
				break;
			}
		}
	}

	private List<ItemInfo> fetchPushMessages() {
		return PushRepository.queryPushInfo();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.logDebug(TAG, "BindService-->onBind()");
		// Returning null means clients cannot bind, so the service runs only through start
		// commands.
		return null;
	}

}
