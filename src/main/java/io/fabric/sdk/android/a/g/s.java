package io.fabric.sdk.android.a.g;

/**
 * Resolves the settings.
 */
interface s {
    t a();

    t a(r policy);
}
