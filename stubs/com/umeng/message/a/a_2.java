package com.umeng.message.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the Umeng push SDK's message: g the message id, k the title, l the text, read
 * from the message JSON {"msg_id": ..., "title": ..., "text": ...}; a missing one throws.
 */
public class a_2 {
    public final String g;
    public final String k;
    public final String l;

    public a_2(JSONObject json) throws JSONException {
        g = json.getString("msg_id");
        k = json.getString("title");
        l = json.getString("text");
    }
}
