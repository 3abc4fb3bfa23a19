/*
 * Turns one settings JSON object into a SettingsData. parse reads the top-level version and cache
 * duration, hands each of the six section objects to its own private helper in a fixed order, and
 * then works out the expiry, reading the clock only when no explicit expiry is present. The class
 * has no fields and the helpers share no state, so one instance can serve any number of parses. A
 * JSONException from any step aborts the whole parse before a SettingsData is built.
 */
package io.fabric.sdk.android.services.settings;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringTable;

/**
 * Parses settings JSON. The six section objects and several app fields are required, and a missing
 * one throws JSONException so no SettingsData is returned. The remaining values use opt lookups
 * with the defaults shown.
 */
class SettingsJsonParser implements SettingsParser {

    /**
     * Returns a complete SettingsData or throws; it never returns null or a partly filled result.
     */
    @Override
    public SettingsData parse(io.fabric.sdk.android.services.common.Clock currentTimeProvider, JSONObject settingsJson)
            throws JSONException {

        // Version defaults to 0 when absent or not numeric.
        final int settingsVersion = settingsJson.optInt(StringTable.get(5972), 0);

        // The default of 3600 is used by the expiry calculation when no explicit value is present.
        // That calculation multiplies this value by 1000.
        final int cacheDuration = settingsJson.optInt(StringTable.get(5973), 3600);
        // Sections are fetched with getJSONObject, which also throws when the value exists but is
        // not an object. The app section is read first, so its required strings fail before any
        // later section is looked at.
        final AppSettings appSettingsData =
                parseAppSettings(settingsJson.getJSONObject(StringTable.get(5974)));
        final ReportSettings reportSettings =
                parseReportSettings(settingsJson.getJSONObject(StringTable.get(5975)));
        final PromptSettings promptSettings =
                parsePromptSettings(settingsJson.getJSONObject(StringTable.get(5976)));
        final FeatureSettings featureSettings =
                parseFeatureSettings(settingsJson.getJSONObject(StringTable.get(5977)));
        final AnalyticsSettings sessionSettings =
                parseAnalyticsSettings(settingsJson.getJSONObject(StringTable.get(5978)));
        final UpdateSettings updateSettings =
                parseUpdateSettings(settingsJson.getJSONObject(StringTable.get(5979)));

        final long expiresAt = getExpiresAt(currentTimeProvider, cacheDuration, settingsJson);

        // The constructor's order differs from the order values are read here: expiry comes first,
        // and version and cache duration come last.
        return new SettingsData(expiresAt, appSettingsData, reportSettings, promptSettings,
                featureSettings, sessionSettings, updateSettings, settingsVersion, cacheDuration);
    }

    private AppSettings parseAppSettings(JSONObject appSettingsJson)
            throws JSONException {
        // All five strings are required. The update flag alone falls back to false.
        final String identifier = appSettingsJson.getString(StringTable.get(5921));
        final String status = appSettingsJson.getString(StringTable.get(5922));
        final String url = appSettingsJson.getString(StringTable.get(5923));
        final String reportsUrl = appSettingsJson.getString(StringTable.get(5924));
        final String nativeReportsUrl = appSettingsJson.getString(StringTable.get(5925));
        final boolean updateRequired = appSettingsJson.optBoolean(StringTable.get(5926), false);

        IconSettings iconSettings = null;
        // Icon settings are built only when both presence checks pass; otherwise iconSettings
        // stays null. Once built, hash, width and height are all required.
        if (appSettingsJson.has(StringTable.get(5927))
                && appSettingsJson.getJSONObject(StringTable.get(5928)).has(StringTable.get(5929))) {
            iconSettings =
                    parseIconSettings(appSettingsJson.getJSONObject(StringTable.get(5930)));
        }

        // When no icon data was found, null is passed through as the icon argument.
        return new AppSettings(identifier, status, url, reportsUrl, nativeReportsUrl,
                updateRequired, iconSettings);
    }

    /**
     * Called only after both presence checks in parseAppSettings have passed.
     */
    private IconSettings parseIconSettings(JSONObject iconSettingsJson)
            throws JSONException {
        final String iconHash = iconSettingsJson.getString(StringTable.get(5931));
        // getInt accepts a numeric string or a fractional number, truncating the fraction, but
        // throws on anything non-numeric, which aborts the whole parse.
        final int iconWidth = iconSettingsJson.getInt(StringTable.get(5932));
        final int iconHeight = iconSettingsJson.getInt(StringTable.get(5933));
        return new IconSettings(iconHash, iconWidth, iconHeight);
    }

    /**
     * Reads five flags with fixed defaults and passes them to FeatureSettings in the order read.
     * An empty section gives false, true, true, false, false.
     */
    private FeatureSettings parseFeatureSettings(JSONObject featuresSettingsJson) {
        // optBoolean also accepts the strings "true" and "false". Any other value yields the
        // default given here.
        final boolean promptEnabled =
                featuresSettingsJson.optBoolean(StringTable.get(5934), false);
        final boolean firebaseCrashlyticsEnabled =
                featuresSettingsJson.optBoolean(StringTable.get(5935), true);

        final boolean collectReports =
                featuresSettingsJson.optBoolean(StringTable.get(5936), true);
        final boolean collectAnalytics =
                featuresSettingsJson.optBoolean(StringTable.get(5937), false);
        final boolean crashAnalyticsEnabled =
                featuresSettingsJson.optBoolean(StringTable.get(5938), false);

        return new FeatureSettings(promptEnabled, firebaseCrashlyticsEnabled, collectReports, collectAnalytics, crashAnalyticsEnabled);
    }

    private AnalyticsSettings parseAnalyticsSettings(JSONObject sessionDataJson) {

        // Every session field is optional, so an empty section object produces all defaults.
        final String eventsUrl = sessionDataJson.optString(StringTable.get(5939), StringTable.get(5940));
        // optInt also reads numeric strings and truncates fractions, so "600" and 600.9 both give
        // 600.
        final int sendIntervalSeconds = sessionDataJson.optInt(StringTable.get(5941), 600);
        final int maxByteSizePerFile = sessionDataJson.optInt(StringTable.get(5942), 8000);
        final int maxCustomKeys = sessionDataJson.optInt(StringTable.get(5943), 1);
        final int maxFilesToKeep = sessionDataJson.optInt(StringTable.get(5944), 100);
        final boolean analyticsEnabled = sessionDataJson.optBoolean(StringTable.get(5945), false);
        final boolean detailedLoggingEnabled = sessionDataJson.optBoolean(StringTable.get(5946), false);
        final boolean customEventsEnabled =
                sessionDataJson.optBoolean(StringTable.get(5947), true);
        final boolean predefinedEventsEnabled =
                sessionDataJson.optBoolean(StringTable.get(5948), true);
        final int samplingRate = sessionDataJson.optInt(StringTable.get(5949), 1);
        final boolean flushOnBackground =
                sessionDataJson.optBoolean(StringTable.get(5950), true);

        // Argument order must match AnalyticsSettings' constructor. An empty section gives the
        // table's default URL, 600, 8000, 1, 100, false, false, true, true, 1, true.
        return new AnalyticsSettings(eventsUrl, sendIntervalSeconds, maxByteSizePerFile,
                maxCustomKeys, maxFilesToKeep, analyticsEnabled,
                detailedLoggingEnabled, customEventsEnabled, predefinedEventsEnabled,
                samplingRate, flushOnBackground);
    }

    /**
     * Reads seven values, each with a default; an empty section yields ReportSettings(64000, 8,
     * 64, 64, 255, false, 4).
     */
    private ReportSettings parseReportSettings(JSONObject settingsJson) {
        final int maxChainedExceptionsDepth =
                settingsJson.optInt(StringTable.get(5951), 64000);
        final int maxCustomExceptions =
                settingsJson.optInt(StringTable.get(5952), 8);
        final int maxEventFilesPerSession = settingsJson.optInt(StringTable.get(5953), 64);
        final int identifierMaxLength = settingsJson.optInt(StringTable.get(5954), 64);
        final int valueMaxLength = settingsJson.optInt(StringTable.get(5955), 255);
        final boolean logBrokenCircuit =
                settingsJson.optBoolean(StringTable.get(5956), false);
        final int maxReportFiles =
                settingsJson.optInt(StringTable.get(5957), 4);
        // Arguments are stored by position, so the first, second, fourth, fifth and sixth values
        // land in fields a, b, d, e and f.
        return new ReportSettings(maxChainedExceptionsDepth, maxCustomExceptions,
                maxEventFilesPerSession, identifierMaxLength, valueMaxLength, logBrokenCircuit, maxReportFiles);
    }

    /**
     * Every prompt field is optional. A missing text takes its default from the string table, and
     * both visibility flags default to true.
     */
    private PromptSettings parsePromptSettings(JSONObject promptSettingsJson) {
        final String promptTitle =
                promptSettingsJson.optString(StringTable.get(5958), StringTable.get(5959));
        final String promptMessage =
                promptSettingsJson.optString(StringTable.get(5960), StringTable.get(5961));
        final String sendButtonTitle =
                promptSettingsJson.optString(StringTable.get(5962), StringTable.get(5963));
        final boolean showCancelButton =
                promptSettingsJson.optBoolean(StringTable.get(5964), true);
        final String alwaysSendButtonTitle =
                promptSettingsJson.optString(StringTable.get(5965), StringTable.get(5966));
        final boolean showAlwaysSendButton =
                promptSettingsJson.optBoolean(StringTable.get(5967), true);
        final String cancelButtonTitle =
                promptSettingsJson.optString(StringTable.get(5968), StringTable.get(5969));
        return new PromptSettings(promptTitle, promptMessage, sendButtonTitle,
                showCancelButton, alwaysSendButtonTitle, showAlwaysSendButton, cancelButtonTitle);
    }

    private UpdateSettings parseUpdateSettings(JSONObject updateSettingsJson) {
        // Update URL falls back to UpdateDefaults.URL, and duration to 3600.
        final String updateUrl = updateSettingsJson.optString(StringTable.get(5970), UpdateDefaults.URL);
        // An absent or non-numeric duration gives 3600, the same default as the top-level cache
        // duration.
        final int updateDuration = updateSettingsJson.optInt(StringTable.get(5971), 3600);
        return new UpdateSettings(updateUrl, updateDuration);
    }

    /**
     * Returns an absolute expiry; the clock is read only in the fallback branch.
     */
    private long getExpiresAt(io.fabric.sdk.android.services.common.Clock currentTimeProvider, long cacheDuration,
                                JSONObject json)
            throws JSONException {
        // has checks only for presence, so a key that holds JSON null still takes this branch.
        if (json.has(StringTable.get(5919))) {
            // An explicit value is returned unchanged, with no clock time added, so it must
            // already be an absolute time; getLong throws if the value is not numeric.
            return json.getLong(StringTable.get(5920));
        }
        // cacheDuration is a long here, so the multiplication cannot overflow int. Example: a
        // clock value of 1,000,000 with the 3600 default gives 1,000,000 + 3,600,000 = 4,600,000.
        return currentTimeProvider.currentTimeMillis() + (cacheDuration * 1000);
    }
}
