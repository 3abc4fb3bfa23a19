/*
 * Wraps a token parsed from a JSON reply as a name, a value and an absolute expiry time, and
 * exposes the value raw or behind two fixed header prefixes.
 */
package com.ralsalor.wlclient.auth;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringTable;

public class AuthToken {
   private String name;
   private String value;
   private long expiresAt;

   public AuthToken(JSONObject json) throws JSONException {
     String realmName = json.getString(StringTable.get(8519));
     this.name = (realmName.isEmpty() ? StringTable.get(8520) : realmName);
     // The lifetime field is cast to Integer and scaled in long arithmetic, so 3600 seconds
     // becomes 3,600,000 ms past the current clock; a value that is not an Integer throws
     // ClassCastException.
     long expiresDelta = ((Integer)json.get(StringTable.get(8521))).intValue() * 1000L;
     this.expiresAt = (System.currentTimeMillis() + expiresDelta);
     this.value = json.getString(StringTable.get(8522));
   }

   public String getValue() {
       return value;
   }

   public String getAuthorizationHeader() {
       return StringTable.get(8523) + getValue();
   }

   public String getCookieHeader() {
       return StringTable.get(8524) + getValue();
   }

   public String getName() {
       return name;
   }

   protected boolean isValid() {
     return (expiresAt > System.currentTimeMillis());
   }
 }
