/*
 * Handles an incoming push intent by parsing its "body" extra as JSON into the SDK message type
 * and reporting the click through UTrack. It then copies the message's fields into a FileInfo,
 * saves it with LocalDataManager.addMessage, and posts a notification that opens PageMessage. Any
 * exception on this path, including a missing or malformed body, is caught and logged, so nothing
 * after the failing step runs.
 */
package com.talrarel.evs.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talrarel.evs.R;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.model.FileInfo;
import com.talrarel.evs.ui.PageMessage;
import com.umeng.b.a.b_2;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.a.a_2;

import org.json.JSONObject;

public class PushIntentService extends UmengBaseIntentService {

	private static final String TAG = PushIntentService.class.getName();

	@Override
	protected void a(Context context, Intent intent) {
		// The superclass handling runs before this parsing.
		super.a(context, intent);
		try {
			a_2 msg = new a_2(new JSONObject(intent.getStringExtra("body")));
			UTrack.getInstance(context).trackMsgClick(msg);
			b_2.d(TAG, "msg.title=" + msg.k);
			b_2.d(TAG, "msg.text=" + msg.l);

			FileInfo message = new FileInfo();
			message.msgId = msg.g;
			message.title = msg.k;
			message.text = msg.l;

			// If saving throws, the catch block skips showNotification, so no notification appears
			// for an unsaved message.
			LocalDataManager.addMessage(message);

			showNotification(msg.k, msg.l);
		} catch (Exception e) {
			b_2.e(TAG, e.getMessage());
		}
	}

	private void showNotification(String title, String body) {
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.notification_view);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Only this object's when value carries into the notification built below.
		Notification notification = new Notification(R.drawable.icon, title,
				System.currentTimeMillis());
		Context context = getApplicationContext();
		Intent intent = new Intent(this, PageMessage.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);

		notification.contentView = remoteViews;

		// API 23 dropped setLatestEventInfo; its builder fills title, text and tap intent in its place.
		notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon).setTicker(title)
				.setWhen(notification.when).setContentTitle(title).setContentText(body)
				.setContentIntent(contentIntent).build();

		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The fixed id 1 means each new push replaces the previous notification instead of adding
		// another.
		manager.notify(1, notification);

	}

}
