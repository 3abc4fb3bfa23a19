package com.crashlytics.android.core;

/**
 * A session's user: id, email, name.
 */
class UserData {
    final String id;
    final String email;
    final String name;

    UserData(String id, String email, String name) {
        this.id = id;
        this.email = email;
        this.name = name;
    }
}
