package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stands in for the Umeng push SDK's message service: each start with a message intent (the
 * message JSON in the "body" extra) is handed to a(context, intent), which subclasses override
 * and call super on; then the service stops.
 */
public class UmengBaseIntentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            a(this, intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** One message has arrived. */
    protected void a(Context context, Intent intent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
