package com.umeng.message;

import android.content.Context;
import android.content.Intent;

/**
 * Stands in for the Umeng push SDK's agent. There is no push server: a run hands a message's
 * JSON to {@link #deliver}, which starts the registered service with it as the "body" extra
 * once push is enabled.
 */
public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private volatile boolean enabled;
    private volatile Class<?> serviceClass;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public void setPushIntentServiceClass(Class<?> cls) {
        serviceClass = cls;
    }

    /** Delivers a message as the push server would; false when push is off or no service is set. */
    public boolean deliver(String body) {
        Class<?> cls = serviceClass;
        if (!enabled || cls == null) {
            return false;
        }
        context.startService(new Intent(context, cls).putExtra("body", body));
        return true;
    }
}
