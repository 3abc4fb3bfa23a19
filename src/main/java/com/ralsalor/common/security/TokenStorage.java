/*
 * Stores a single token string in private shared preferences named after this class. saveToken
 * uses apply, so getToken sees the value at once while the disk write happens in the background;
 * saving null removes the entry.
 */
package com.ralsalor.common.security;

import android.content.Context;

/** Keeps one token in the application's private shared preferences. */
public class TokenStorage {
    private static final String KEY = "token";
    private static final TokenStorage instance = new TokenStorage();

    public static TokenStorage getInstance() {
        return instance;
    }

    public String getToken(Context context) {
        return context.getSharedPreferences(TokenStorage.class.getName(), Context.MODE_PRIVATE).getString(KEY, null);
    }

    public void saveToken(String token, Context context) {
        context.getSharedPreferences(TokenStorage.class.getName(), Context.MODE_PRIVATE).edit().putString(KEY, token).apply();
    }
}
