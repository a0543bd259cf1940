/*
 * Stores strings such as api_token in a private SharedPreferences file through one process-wide
 * instance, built on the first getInstance call from that context's application context; later
 * calls ignore their context.
 */
package com.alvavio.earndogecoin;

import android.content.Context;
import android.content.SharedPreferences;

public class Keystore {
    private static Keystore store;
    private SharedPreferences SP;

    private Keystore(Context context) {
        SP = context.getApplicationContext().getSharedPreferences("keystore", Context.MODE_PRIVATE);
    }

    public static Keystore getInstance(Context context) {
        if (store == null) {
            store = new Keystore(context);
        }
        return store;
    }

    public void put(String key, String value) {
        SP.edit().putString(key, value).apply();
    }

    public String get(String key) {
        // An absent key gives null, which MainActivity reads as logged out.
        return SP.getString(key, null);
    }

    public void clear() {
        SP.edit().clear().apply();
    }
}
