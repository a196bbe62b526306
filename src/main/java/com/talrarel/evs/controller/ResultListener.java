/*
 * Callback for controller replies: onResult pairs a caller-chosen code with the reply, and
 * onMessage carries only the reply.
 */
package com.talrarel.evs.controller;

public interface ResultListener {
    int CODE_0 = 0;
    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_3 = 3;
    int CODE_4 = 4;
    int CODE_7 = 7;
    int CODE_5 = 5;
    int CODE_8 = 8;
    int CODE_6 = 6;
    int CODE_9 = 9;

    void onResult(int code, String result);

    void onMessage(String message);
}
