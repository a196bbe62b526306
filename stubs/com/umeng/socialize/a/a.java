package com.umeng.socialize.a;

/**
 * Stands in for the Umeng social SDK's error, handed to UMAuthListener when an authorisation
 * fails (ui/LoginAuthListener reads getMessage()).
 */
public class a extends Exception {
    public a(String message) {
        super(message);
    }
}
