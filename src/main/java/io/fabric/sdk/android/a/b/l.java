package io.fabric.sdk.android.a.b;

/**
 * Where the app was installed from, told by the installer's package name; a() is its number.
 */
public enum l {
    DEVELOPER(1),
    USER_SIDELOAD(2),
    APP_STORE(3);

    private final int a;

    l(int id) {
        this.a = id;
    }

    public int a() {
        return a;
    }

    public static l a(String installerPackageName) {
        if (installerPackageName == null || installerPackageName.isEmpty()) {
            return DEVELOPER;
        }
        return "com.android.vending".equals(installerPackageName) ? APP_STORE : USER_SIDELOAD;
    }
}
