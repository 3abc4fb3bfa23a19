package io.fabric.sdk.android.services.common;

/**
 * Where the app was installed from, told by the installer's package name; getId() is its number.
 */
public enum InstallSource {
    DEVELOPER(1),
    USER_SIDELOAD(2),
    APP_STORE(3);

    private final int id;

    InstallSource(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static InstallSource fromInstallerPackage(String installerPackageName) {
        if (installerPackageName == null || installerPackageName.isEmpty()) {
            return DEVELOPER;
        }
        return "com.android.vending".equals(installerPackageName) ? APP_STORE : USER_SIDELOAD;
    }
}
