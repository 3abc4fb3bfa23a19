/*
 * Produces SettingsData by default or under an explicit cache policy.
 */
package io.fabric.sdk.android.services.settings;

/**
 * Resolves the settings.
 */
interface SettingsResolver {
    SettingsData resolve();

    SettingsData resolve(SettingsCacheBehavior policy);
}
