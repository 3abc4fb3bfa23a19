/*
 * Holds session details filled from the configuration and the auth manager at construction and
 * serializes them to JSON. Session id, platform, locale, url and request type are left for callers
 * or subclasses to set.
 */
package com.ralsalor.wlclient.auth;

import com.ralsalor.common.ConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringTable;

public class SessionInfo {
  protected String sessionId;
  protected String platform;
  protected String appInfo;
  protected String deviceId;
  protected String locale;
  protected long expiresAt;
  protected long issuedAt;
  protected String url;
  protected String requestType;

  public SessionInfo() {
    ConfigStore config = ConfigStore.getInstance();
    AuthManager auth = AuthManager.getInstance();

    // The application descriptor joins the app name, a fixed table string and the app key through
    // a format string from the table.
    this.appInfo = String.format(StringTable.get(8272), config.getApplicationName(), StringTable.get(8273), config.getAppKey());
    this.deviceId = auth.getToken();
    // Expires 60,000 ms after the server time, so a server time of 5,000 gives 65,000.
    this.expiresAt = config.getServerTime() + 60 * 1000;
    this.issuedAt = config.getServerTime();
  }

  public JSONObject toJson() throws JSONException {
    // Fields that were never set are null, and org.json's put with a null value removes the key,
    // so those fields are absent from the output.
    JSONObject json = new JSONObject();
    json.put(StringTable.get(8274), appInfo);
    json.put(StringTable.get(8275), deviceId);
    json.put(StringTable.get(8276), sessionId);
    json.put(StringTable.get(8277), expiresAt);
    json.put(StringTable.get(8278), locale);
    json.put(StringTable.get(8279), issuedAt);
    json.put(StringTable.get(8280), platform);
    json.put("url", url);
    json.put("requestType", requestType);
    return json;
  }
}
