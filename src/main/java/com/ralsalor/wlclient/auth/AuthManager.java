/*
 * Registers the app with a server and obtains, caches and reuses per-scope authorization entries
 * through one shared instance. Registration goes through flushPendingRequests, which sends one
 * POST (a PUT when a token already exists) and hands its outcome to every callback in
 * pendingCallbacks. Scope authorization chains startRequest, fetchStatus,
 * handleAuthorizationRedirect and postSignedRequest, and ends in storeResponseEntry, which caches
 * an AuthToken under a normalized key. The loginInProgress flag, mostly read and written under
 * loginLock, lets one login run at a time. Scopes that arrive meanwhile wait in callbackQueue, and
 * processNextQueued starts them one by one. Every cache lookup goes through normalizeKey, so
 * equivalent scope strings share one entry.
 */
package com.ralsalor.wlclient.auth;

import android.util.Log;

import com.ralsalor.wlclient.UnregisteredRequestExecutor;
import com.ralsalor.wlclient.HeaderProvider;
import com.ralsalor.wlclient.HttpVerb;
import com.ralsalor.wlclient.ResultCallback;
import com.ralsalor.wlclient.RequestExecutor;
import com.ralsalor.wlclient.core.AuthCallback;
import com.ralsalor.wlclient.core.ErrorResponse;
import com.ralsalor.wlclient.core.ErrorType;
import com.ralsalor.wlclient.core.HttpResponse;
import com.ralsalor.wlclient.core.KeyValues;
import com.ralsalor.wlclient.core.LoginListener;
import com.ralsalor.wlclient.core.ResponseListener;
import com.ralsalor.wlclient.core.TokenCallback;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringTable;

public class AuthManager {
   /**
    * Static but assigned in the constructor, so it stays null until getInstance has built the
    * first instance.
    */
   private static com.ralsalor.common.ClientSettings logger;
   private static AuthManager instance;
   /**
    * Read from ConfigStore at construction; when true, scope values are persisted and fetchEntry
    * tries a stored value before a full login.
    */
   private static boolean debugEnabled;
   /**
    * Set when flushPendingRequests sends the registration as a PUT with an existing token; the
    * registration failure handler treats errors differently while it is true.
    */
   private boolean reauthorizing = false;
   /**
    * Request timeout in milliseconds; 0 means executeRequest leaves the option unset, and
    * setTimeout never stores less than 5000.
    */
   private int timeout = 0;
   /**
    * Optional override of the server address; while null, both server URL getters fall back to
    * ConfigStore.
    */
   private URL serverUrl;
   /**
    * Normalized scope key to stored string value, mirroring the tokens persisted in ConfigStore;
    * filled by getStoredValue and storeResponseEntry.
    */
   private Map<String, String> tokenCache;
   /**
    * Registration id, loaded lazily by getToken and replaced in handleLoginResponse from the last
    * segment of the response header.
    */
   private String token = null;
   /**
    * Guards pendingCallbacks, the registration response handlers and clearCredentials.
    */
   private final Object stateLock = new Object();
   /**
    * Guards loginInProgress and the draining of callbackQueue.
    */
   private final Object loginLock = new Object();
   /**
    * Callbacks waiting for the single registration request in flight; every one receives the same
    * success or failure, and the list is then cleared.
    */
   private List<ResultCallback> pendingCallbacks;
   /**
    * Normalized scope key to AuthToken; getEntry evicts entries that are no longer valid.
    */
   private Map<String, AuthToken> entryCache;
   /**
    * Maps a formatted URL-and-method key to a normalized scope, capped at 100 entries by
    * BoundedMap.
    */
   private Map<String, String> requestCache;
   /**
    * Listeners waiting for a scope, keyed by normalized scope; resolved by storeResponseEntry,
    * handleAuthFailure and notifyFailure.
    */
   private ChallengeRegistry callbackQueue;
   /**
    * True while a login or authorization sequence runs; new requests are then queued (startLogin)
    * or refused (loginWithCallback, authorize).
    */
   private boolean loginInProgress;
   /**
    * One-shot permission to retry after a retryable 400; each retry path clears it, so while it
    * stays false the same error goes straight to failure.
    */
   private boolean retryAllowed = true;

   /**
    * Protected, with getInstance as the normal entry point; each construction also overwrites the
    * static logger and debugEnabled.
    */
   protected AuthManager() {
      logger = com.ralsalor.common.ClientSettings.getInstance(AuthManager.class.getSimpleName());
      // Entry and token caches are synchronized maps because network callbacks and callers can
      // touch them from different threads.
      this.entryCache = Collections.synchronizedMap(new HashMap());
      this.tokenCache = Collections.synchronizedMap(new HashMap());
      this.requestCache = new BoundedMap<>(100);
      this.pendingCallbacks = new ArrayList();
      this.callbackQueue = new ChallengeRegistry();
      this.loginInProgress = false;
      debugEnabled = com.ralsalor.common.ConfigStore.getInstance().isDebugEnabled();
   }

   /**
    * Synchronized lazy creation, so concurrent first calls still build a single instance.
    */
   public static synchronized AuthManager getInstance() {
      if(instance == null) {
         instance = new AuthManager();
      }

      return instance;
   }

   /**
    * Reads the list without taking stateLock.
    */
   public boolean hasPendingCallbacks() {
      return !this.pendingCallbacks.isEmpty();
   }

   /**
    * Returns the request unchanged when headerValue equals the looked-up text, otherwise a copy
    * with that header set, replacing any existing value; a null headerValue throws
    * NullPointerException on equals.
    */
   public Request withAuthHeader(Request request, String headerValue) {
      if(!headerValue.equals(StringTable.get(8459))) {
         request = request.newBuilder().header(StringTable.get(8460), headerValue).build();
      }

      return request;
   }

   /**
    * True only for status 409 when the response headers contain the looked-up header name; other
    * codes return false whatever the headers hold.
    */
   public boolean isSessionConflict(HttpResponse response) {
      return response.getStatusCode() == 409 && response.getHeaders().containsKey(StringTable.get(8482));
   }

   /**
    * Chooses one of three paths under loginLock: a valid cached entry is passed to the callback at
    * once, still inside the lock; in debug mode a stored value is tried; otherwise a full login
    * runs through startLogin.
    */
   public void fetchEntry(final String scope, final TokenCallback callback) {
      logger.debug(StringTable.get(8463));
      synchronized(this.loginLock) {
         AuthToken entry = this.getEntry(scope);
         if(entry != null) {
            callback.onToken(entry);
            logger.debug(StringTable.get(8464));
         } else {
            // getStoredValue also copies a value found only in ConfigStore into tokenCache.
            final String storedValue = this.getStoredValue(scope);
            if(debugEnabled && storedValue != null) {
               logger.debug(StringTable.get(8465));
               logger.debug(StringTable.get(8466));
               // The preliminary request carries no credentials; only its success leads on to the
               // signed request carrying the stored value.
               this.startRequest(scope, null, new ResponseListener() {
                  @Override
                  public void onSuccess(HttpResponse response) {
                     logger.debug(StringTable.get(5175));
                     AuthManager.this.retryWithToken(scope, storedValue, callback);
                  }

                  @Override
                  public void onFailure(ErrorResponse error) {
                     // Called before the callback so that queued listeners for the scope are
                     // resolved or a retry is queued.
                     AuthManager.this.handleAuthFailure(scope, error);
                     callback.onFailure(error);
                  }
               });
               logger.debug(StringTable.get(8467));
            } else {
               logger.debug(StringTable.get(8468) + debugEnabled);
               this.startLogin(scope, new ResponseListener() {
                  @Override
                  public void onSuccess(HttpResponse response) {
                     // getEntry can still give null here, for example when the stored entry is no
                     // longer valid.
                     callback.onToken(AuthManager.this.getEntry(scope));
                  }

                  @Override
                  public void onFailure(ErrorResponse error) {
                     callback.onFailure(error);
                  }
               });
            }

         }
      }
   }

   /**
    * Posts a signed request carrying storedValue; on success the response entry is cached, and the
    * callback receives it only when getEntry finds a valid entry under this scope's key, since
    * storeResponseEntry keys it by the entry's own name.
    */
   private void retryWithToken(final String scope, String storedValue, final TokenCallback callback) {
      this.postSignedRequest(StringTable.get(8387), new ResponseListener() {
         @Override
         public void onSuccess(HttpResponse response) {
            try {
               AuthManager.this.storeResponseEntry(response);
               AuthToken entry = AuthManager.this.getEntry(scope);
               if(entry != null) {
                  logger.debug(StringTable.get(5558));
                  callback.onToken(entry);
               }
            } catch (JSONException e) {
               // A body without JSON is routed to onFailure below, so it can drop the stored value
               // and resolve the waiters.
               onFailure(new ErrorResponse(response));
            }
         }

         @Override
         public void onFailure(ErrorResponse error) {
            // Only a 401 or 403 carrying the matching header removes the stored value, from memory
            // and ConfigStore, so the next fetchEntry does not reuse it; other failures keep it.
            boolean authError = AuthManager.this.isAuthError(error.getStatusCode(), error.getHeaders());
            logger.debug(StringTable.get(5556) + authError);
            logger.debug(StringTable.get(5557));
            if(authError) {
               AuthManager.this.tokenCache.remove(scope);
               com.ralsalor.common.ConfigStore.getInstance().removeStoredToken(scope);
            }

            AuthManager.this.handleAuthFailure(scope, error);
            callback.onFailure(error);
         }
      }, storedValue);
   }

   /**
    * Not synchronized itself; fetchEntry calls it while holding loginLock, which keeps the
    * loginInProgress check and set together.
    */
   private void startLogin(String scope, ResponseListener listener) {
      if(scope == null) {
         // A null scope is replaced by a default text before it is used or normalized.
         scope = StringTable.get(8420);
      }

      // First caller claims the login: it registers first when needsLogin says so, otherwise loads
      // the scope directly; later callers wait in callbackQueue until processNextQueued reaches
      // their key.
      if(!this.loginInProgress) {
         logger.debug(StringTable.get(8421));
         this.loginInProgress = true;
         if(this.needsLogin()) {
            this.loginThenLoad(scope, listener);
         } else {
            this.loadEntry(scope, listener);
         }
      } else {
         this.enqueueLoginCallback(scope, listener);
      }

   }

   /**
    * For 401 and 403 the answer depends on one header's values; for any other code only a 409 with
    * the conflict header counts. Example: a 401 without that header gives an empty list,
    * parseAuthHeader returns false, and so does this method.
    */
   public boolean shouldRetry(Response response) {
      int code = response.code();
      if(code != 401 && code != 403) {
         return this.hasConflictHeader(response);
      } else {
         Boolean allowed = this.parseAuthHeader(response.headers(StringTable.get(8483)));
         // parseAuthHeader returns null when values exist but none matches, and that is treated as
         // no retry.
         return allowed != null?allowed.booleanValue():false;
      }
   }

   public boolean isForbidden(Response response) {
      return response.code() == 403;
   }

   /**
    * Needs non-null headers, a 401 or 403 status and one header value containing the looked-up
    * text; header values are cast to a List of String.
    */
   public boolean isAuthError(int statusCode, Map headers) {
      if(headers == null) {
         return false;
      } else if(statusCode != 401 && statusCode != 403) {
         return false;
      } else {
         if(headers.containsKey(StringTable.get(8479))) {
            Iterator iterator = ((List)headers.get(StringTable.get(8480))).iterator();

            while(iterator.hasNext()) {
               String value = (String)iterator.next();
               if(value.contains(StringTable.get(8481))) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   /**
    * Caches only a non-null value, so while ConfigStore holds nothing every call reads it again.
    */
   public String getToken() {
      if(this.token == null) {
         this.token = com.ralsalor.common.ConfigStore.getInstance().getValue(StringTable.get(8495));
      }

      return this.token;
   }

   /**
    * Clears every cache and persisted scope token, forgets the in-memory token so getToken reads
    * ConfigStore again, nulls four stored settings and drops the crypto keys, all under stateLock.
    */
   public void clearCredentials() {
      synchronized(this.stateLock) {
         this.clearCaches();
         this.token = null;
         com.ralsalor.common.ConfigStore.getInstance().setValue(StringTable.get(8498), null);
         com.ralsalor.common.ConfigStore.getInstance().setValue(StringTable.get(8499), null);
         com.ralsalor.common.ConfigStore.getInstance().setValue(StringTable.get(8500), null);
         com.ralsalor.common.ConfigStore.getInstance().setValue(StringTable.get(8501), null);
         com.ralsalor.common.security.CryptoManager.getInstance().clearKeys();
      }
   }

   /**
    * Null response gives null; parseHeaderList throws an Error when the header occurs more than
    * once.
    */
   public String getChallengeHeader(Response response) {
      return response != null?this.parseHeaderList(response.headers().values(StringTable.get(8496))):null;
   }

   public String getSecondaryHeader(Response response) {
      return response != null?response.headers().get(StringTable.get(8497)):null;
   }

   /**
    * Clears memory and persisted tokens without taking a lock; clearCredentials calls it under
    * stateLock.
    */
   public void clearCaches() {
      this.entryCache.clear();
      this.requestCache.clear();
      this.tokenCache.clear();
      com.ralsalor.common.ConfigStore.getInstance().clearStoredTokens();
   }

   /**
    * Removes the scope mapping stored for this request's URL and method.
    */
   public void evictRequest(Request request) {
      this.requestCache.remove(String.format(StringTable.get(8478), new Object[]{request.url().toString(), request.method()}));
   }

   /**
    * Chains fetchStatus, the redirect handling and the signed request; the entry is cached before
    * listener.onSuccess, and any failure on the way resolves the scope's waiters through
    * handleAuthFailure first.
    */
   public void fetchWithLogin(final String scope, final ResponseListener listener) {
      this.fetchStatus(scope, new ResponseListener() {
         @Override
         public void onSuccess(HttpResponse response) {
            AuthManager.this.handleAuthorizationRedirect(scope, response, new ResponseListener() {
               @Override
               public void onSuccess(HttpResponse entryResponse) {
                  try {
                     AuthManager.this.storeResponseEntry(entryResponse);
                     listener.onSuccess(entryResponse);
                  } catch (JSONException e) {
                     // A response without JSON is reported through this listener's own onFailure.
                     onFailure(new ErrorResponse(entryResponse));
                  }
               }

               @Override
               public void onFailure(ErrorResponse error) {
                  AuthManager.this.handleAuthFailure(scope, error);
                  listener.onFailure(error);
               }
            });
         }

         @Override
         public void onFailure(ErrorResponse error) {
            AuthManager.this.handleAuthFailure(scope, error);
            listener.onFailure(error);
         }
      });
   }

   /**
    * Ignores the call when either argument is null, so the cache never maps a request to a missing
    * scope.
    */
   public void cacheRequest(Request request, String scope) {
      if(request != null && scope != null) {
         this.cacheValue(request.url().toString(), request.method(), scope);
      }

   }

   public void cacheValue(String url, String method, String scope) {
      // The scope is stored normalized, so getCachedValue returns the sorted form rather than the
      // caller's text.
      this.requestCache.put(String.format(StringTable.get(8476), new Object[]{url, method}), this.normalizeKey(scope));
   }

   public String getCachedValue(String url, String method) {
      return this.requestCache.get(String.format(StringTable.get(8458), new Object[]{url, method}));
   }

   /**
    * Under stateLock, so adding the callback and checking whether it is the first one cannot
    * interleave with the response handlers draining the list.
    */
   public void enqueue(ResultCallback callback) {
      synchronized(this.stateLock) {
         this.pendingCallbacks.add(callback);
         this.flushPendingRequests(false);
      }
   }

   /**
    * Unlike startLogin, a concurrent call is not queued: it receives LOGIN_ALREADY_IN_PROCESS at
    * once.
    */
   public void loginWithCallback(String scope, JSONObject credentials, LoginListener listener) {
      synchronized(this.loginLock) {
         if(!this.loginInProgress) {
            logger.debug(StringTable.get(8477));
            this.loginInProgress = true;
            // When registration is needed it is queued first and loginRequest runs only after it
            // succeeds.
            if(this.needsLogin()) {
               this.loginAndThen(scope, credentials, listener);
            } else {
               this.loginRequest(scope, credentials, listener);
            }
         } else {
            listener.onError(new ErrorResponse(ErrorType.LOGIN_ALREADY_IN_PROCESS, ErrorType.LOGIN_ALREADY_IN_PROCESS.getDescription(), null));
         }

      }
   }

   /**
    * A null scope fails before the flag is touched; when a login runs, the callback gets
    * LOGOUT_ALREADY_IN_PROCESS instead of waiting.
    */
   public void authorize(String scope, AuthCallback callback) {
      synchronized(this.loginLock) {
         Object message = null;
         ErrorResponse error;
         if(scope == null) {
            message = StringTable.get(8469);
            logger.debug((String)message);
            error = new ErrorResponse(ErrorType.AUTHORIZATION_FAILURE, (String)message, null);
            callback.onError(error);
            return;
         }

         if(!this.loginInProgress) {
            logger.debug(StringTable.get(8470));
            this.loginInProgress = true;
            // Needs an existing token to sign the parameters; without one the flag is reset before
            // the error so later calls are not refused.
            if(this.getToken() != null) {
               Map params = this.buildRegistrationParams(scope);
               String url = this.formatUrl(StringTable.get(8471), StringTable.get(8472), StringTable.get(8473));
               this.postLogin(scope, callback, params, url);
            } else {
               message = StringTable.get(8474);
               logger.debug((String)message);
               error = new ErrorResponse(ErrorType.AUTHORIZATION_FAILURE, (String)message, null);
               logger.debug(StringTable.get(8475));
               this.loginInProgress = false;
               callback.onError(error);
            }
         } else {
            callback.onError(new ErrorResponse(ErrorType.LOGOUT_ALREADY_IN_PROCESS, ErrorType.LOGOUT_ALREADY_IN_PROCESS.getDescription(), null));
         }

      }
   }

   /**
    * Returns an entry only while isValid holds; an invalid one is removed and reported as absent,
    * so callers never get an expired token.
    */
   public AuthToken getEntry(String scope) {
      String key = this.normalizeKey(scope);
      AuthToken entry = this.entryCache.get(key);
      if(entry == null) {
         return null;
      }

      if(entry.isValid()) {
         return entry;
      }

      this.removeEntry(key);
      return null;
   }

   /**
    * Looks in memory first, then in ConfigStore, and copies a ConfigStore value into memory so the
    * next lookup skips persistence.
    */
   public String getStoredValue(String scope) {
      String key = this.normalizeKey(scope);
      String value = this.tokenCache.get(key);
      if(value == null) {
         value = com.ralsalor.common.ConfigStore.getInstance().getStoredToken(key);
      }

      if(value != null) {
         this.tokenCache.put(key, value);
         return value;
      } else {
         return null;
      }
   }

   /**
    * Null is ignored; the entry is removed by its own name, which removeEntry normalizes.
    */
   public void invalidateEntry(AuthToken entry) {
      if(entry != null) {
         this.removeEntry(entry.getName());
      }

   }

   public void removeEntry(String scope) {
      String key = this.normalizeKey(scope);
      this.entryCache.remove(key);
   }

   /**
    * Converts seconds to milliseconds with a 5000 floor. Example: 3 gives 3000, which is raised to
    * 5000 with a log line; 10 gives 10000, kept. Zero or negative input also ends at 5000, and the
    * int product overflows above 2147483 seconds.
    */
   public void setTimeout(int seconds) {
      int millis = seconds * 1000;
      if(millis < 5000) {
         this.timeout = 5000;
         Log.d(StringTable.get(8461), StringTable.get(8462));
      } else {
         this.timeout = millis;
      }

   }

   public void setServerUrl(URL url) {
      this.serverUrl = url;
   }

   public String getServerUrlString() {
      // Gives ConfigStore's raw string when no override is set, without checking that it parses.
      return this.serverUrl != null?this.serverUrl.toString():com.ralsalor.common.ConfigStore.getInstance().getServerUrl();
   }

   public URL getServerUrl() {
      try {
         // A configured string that is not a valid URL makes this return null after logging.
         return this.serverUrl != null?this.serverUrl:new URL(com.ralsalor.common.ConfigStore.getInstance().getServerUrl());
      } catch (MalformedURLException e) {
         logger.debug(StringTable.get(8502));
         return null;
      }
   }

   /**
    * Generates a fresh key pair inside signPayload each time, so every registration call signs
    * with new keys.
    */
   protected Map<String, Object> buildAuthParams() throws Exception {
      JSONObject deviceInfo = this.buildDeviceInfo();
      JSONObject signed = this.signPayload(deviceInfo);
      HashMap params = new HashMap();
      params.put(StringTable.get(8503), signed);
      return params;
   }

   private boolean hasConflictHeader(Response response) {
      // Checks the header name in the multimap of all headers; any status other than 409 gives
      // false.
      return response.code() == 409 && response.headers().toMultimap().containsKey(StringTable.get(8434));
   }

   /**
    * Three results: false for an empty list, true on the first value containing the looked-up
    * text, null when values exist but none matches. Example: a one-value list without the text
    * returns null.
    */
   private Boolean parseAuthHeader(List<String> values) {
      if(values.size() == 0) {
         return false;
      } else {
         Iterator iterator = values.iterator();

         String value;
         do {
            if(!iterator.hasNext()) {
               return null;
            }

            value = (String)iterator.next();
         } while(!value.contains(StringTable.get(8338)));

         return true;
      }
   }

   /**
    * On success clears every cached scope, ends the login and calls the callback under loginLock,
    * then starts the next queued scope; processNextQueued takes loginLock itself.
    */
   private void postLogin(final String scope, final AuthCallback callback, Map<String, Object> params, String url) {
      this.executeRequest(url, params, null, HttpVerb.POST, false, true, new ResponseListener() {
         @Override
         public void onSuccess(HttpResponse response) {
            synchronized(AuthManager.this.loginLock) {
               AuthManager.this.entryCache.clear();
               AuthManager.this.tokenCache.clear();
               com.ralsalor.common.ConfigStore.getInstance().clearStoredTokens();
               logger.debug(StringTable.get(5521) + scope);
               logger.debug(StringTable.get(5522));
               AuthManager.this.loginInProgress = false;
               callback.onSuccess();
            }

            AuthManager.this.processNextQueued();
         }

         @Override
         public void onFailure(ErrorResponse error) {
            AuthManager.this.handleLoginFailure(error, callback);
         }
      });
   }

   /**
    * A signing failure is only logged, leaving the signature null in the parameter map.
    */
   private Map<String, Object> buildRegistrationParams(String scope) {
      HashMap params = new HashMap();
      SessionInfo session = new SessionInfo();
      String signature = null;

      try {
         signature = com.ralsalor.common.security.CryptoManager.getInstance().sign(session.toJson(), this.getToken());
      } catch (Exception e) {
         logger.debug(StringTable.get(8422) + e.getMessage());
      }

      params.put(StringTable.get(8423), scope);
      params.put(StringTable.get(8424), signature);
      params.put(StringTable.get(8425), StringTable.get(8426));
      return params;
   }

   /**
    * Records the current registration hash so needsLogin can later tell whether the registration
    * still matches.
    */
   private void storeSessionMarker() throws JSONException {
      String marker = String.valueOf(com.ralsalor.common.ConfigStore.getInstance().getRegistrationHash());
      com.ralsalor.common.ConfigStore.getInstance().setValue(StringTable.get(8445), marker);
   }

   /**
    * Registration is needed when there is no token or the stored marker differs from the current
    * hash, compared ignoring case. Example: stored "A1" and current "a1" count as equal, so this
    * returns false.
    */
   public boolean needsLogin() {
      if(this.getToken() == null) {
         return true;
      } else {
         boolean required = true;
         String storedMarker = com.ralsalor.common.ConfigStore.getInstance().getValue(StringTable.get(8504));

         String currentMarker;
         try {
            currentMarker = String.valueOf(com.ralsalor.common.ConfigStore.getInstance().getRegistrationHash());
         } catch (JSONException e) {
            // A hash that cannot be computed is rethrown as an unchecked Error instead of being
            // treated as needing login.
            throw new Error(StringTable.get(8505));
         }

         if(storedMarker != null && storedMarker.equalsIgnoreCase(currentMarker)) {
            required = false;
         }

         return required;
      }
   }

   /**
    * Waiters are keyed by normalized scope, the same key storeResponseEntry and handleAuthFailure
    * resolve.
    */
   private void enqueueLoginCallback(String scope, ResponseListener listener) {
      String key = this.normalizeKey(scope);
      this.callbackQueue.register(key, listener);
   }

   // Only the first queued callback starts a registration request; later ones wait for its result.
   // resend starts it again for the callbacks already waiting.
   private void flushPendingRequests(boolean resend) {
      // The request is built only when the first callback joins the list, or on a resend. Any
      // callback enqueued while that request is in flight waits in pendingCallbacks and gets the
      // same outcome when the list is drained.
      if(resend || this.pendingCallbacks.size() == 1) {
         try {
            // Generates and signs new device information for each attempt, including a resend.
            Map params = this.buildAuthParams();
            String url = this.formatUrl(StringTable.get(8446), StringTable.get(8447), StringTable.get(8448));
            HttpVerb method = HttpVerb.POST;
            // With a token the registration is updated by PUT at a URL ending in the token, and
            // reauthorizing switches the failure handling below.
            if(this.getToken() != null && !this.getToken().isEmpty()) {
               logger.debug(StringTable.get(8449));
               method = HttpVerb.PUT;
               this.reauthorizing = true;
               url = url + StringTable.get(8450) + this.getToken();
            }

            // Sent as JSON rather than form data; the response is handled under stateLock so it
            // cannot interleave with enqueue.
            this.executeRequest(url, params, null, method, true, false, new ResponseListener() {
               @Override
               public void onSuccess(HttpResponse response) {
                  synchronized(AuthManager.this.stateLock) {
                     try {
                        // When the response cannot be processed, onFailure drains and clears the
                        // list, and the loop below then finds it empty.
                        AuthManager.this.handleLoginResponse(response);
                     } catch (Exception e) {
                        logger.error(StringTable.get(4967), e);
                        onFailure(new ErrorResponse(response));
                     }

                     for(Iterator iterator = AuthManager.this.pendingCallbacks.iterator(); iterator.hasNext();) {
                        ResultCallback pending = (ResultCallback)iterator.next();
                        // Every waiting callback receives the same response, in the order it
                        // joined.
                        pending.onSuccess(response);
                     }

                     AuthManager.this.pendingCallbacks.clear();
                  }
               }

               @Override
               public void onFailure(ErrorResponse error) {
                  synchronized(AuthManager.this.stateLock) {
                     // On a plain registration failure, stored credentials are cleared, unless the
                     // server reported the application as disabled. While reauthorizing,
                     // credentials are cleared only for a 403 whose message contains the given
                     // text. In that case the registration is sent again for the queued
                     // callbacks, which are not failed here.
                     if(!AuthManager.this.reauthorizing && !error.getErrorCode().equals(ErrorType.APPLICATION_DISABLED.name())) {
                        AuthManager.this.clearCredentials();
                     } else if(error.getStatusCode() == 403 && error.getMessage().contains(StringTable.get(4966))) {
                        AuthManager.this.clearCredentials();
                        AuthManager.this.flushPendingRequests(true);
                        return;
                     }

                     // notifyFailure fails every scope waiting in callbackQueue and ends the
                     // login, before the registration callbacks are told.
                     AuthManager.this.handleError(error);
                     for(Iterator iterator = AuthManager.this.pendingCallbacks.iterator(); iterator.hasNext();) {
                        ResultCallback pending = (ResultCallback)iterator.next();
                        pending.onFailure(error);
                     }

                     AuthManager.this.pendingCallbacks.clear();
                  }
               }
            });
         } catch (Exception e) {
            // Any exception while building or sending becomes an unchecked Error, which reaches
            // the caller of enqueue.
            throw new Error(e);
         }
      }
   }

   /**
    * Signs with the newly generated key pair and no token, then splits the result on a separator
    * into three named fields; fewer than three parts would throw ArrayIndexOutOfBoundsException.
    */
   private JSONObject signPayload(JSONObject payload) throws Exception {
      String signed = null;
      com.ralsalor.common.security.CryptoManager.getInstance().generateKeyPair();
      signed = com.ralsalor.common.security.CryptoManager.getInstance().sign(payload, null);
      String[] parts = signed.split(StringTable.get(8348));
      JSONObject result = new JSONObject();
      result.put(StringTable.get(8349), parts[0]);
      result.put(StringTable.get(8350), parts[1]);
      result.put(StringTable.get(8351), parts[2]);
      return result;
   }

   /**
    * Collects device id, application info and platform info, the payload signed for registration.
    */
   private JSONObject buildDeviceInfo() throws JSONException {
      JSONObject info = new JSONObject();
      info.put(StringTable.get(8451), com.ralsalor.common.security.DeviceIdentity.getInstance().getDeviceId());
      info.put(StringTable.get(8452), com.ralsalor.common.ConfigStore.getInstance().getApplicationInfo());
      info.put(StringTable.get(8453), com.ralsalor.common.ConfigStore.getInstance().getPlatformInfo());
      return info;
   }

   /**
    * Delegates to notifyFailure.
    */
   private void handleError(ErrorResponse error) {
      this.notifyFailure(error);
   }

   /**
    * True only for status 400 with a JSON field equal to the looked-up value; a missing field
    * throws JSONException, which is logged and gives false.
    */
   private boolean isRetryableBadRequest(HttpResponse response) {
      JSONObject json = response.getJson();
      if(json != null) {
         try {
            if(response.getStatusCode() == 400 && json.getString(StringTable.get(8398)).equals(StringTable.get(8399))) {
               return true;
            }
         } catch (JSONException e) {
            logger.debug(StringTable.get(8400));
         }
      }

      return false;
   }

   /**
    * Retries once: clears credentials, registers again and repeats the login, keeping
    * loginInProgress true throughout; otherwise the listener gets the error.
    */
   private void retryOrFail(String scope, JSONObject credentials, ErrorResponse error, LoginListener listener) {
      if(this.isRetryableBadRequest(error) && this.retryAllowed) {
         this.retryAllowed = false;
         logger.info(StringTable.get(8388));
         this.clearCredentials();
         this.loginAndThen(scope, credentials, listener);
      } else {
         // Under loginLock, so that no call made once the listener has its error sees the login
         // still in process.
         synchronized(this.loginLock) {
            listener.onError(error);
            logger.debug(StringTable.get(8389));
            this.loginInProgress = false;
            this.processNextQueued();
         }
      }

      // Logged in both branches, after the retry has been queued or the listener told.
      logger.debug(StringTable.get(8390) + error.getStatusCode() + StringTable.get(8391) + error.getMessage());
   }

   /**
    * In the retryable case credentials are cleared and the flag reset, but nothing is sent again
    * and queued scopes are not started; the callback gets the error in both cases.
    */
   private void handleLoginFailure(ErrorResponse error, AuthCallback callback) {
      if(this.isRetryableBadRequest(error) && this.retryAllowed) {
         this.retryAllowed = false;
         logger.info(StringTable.get(8352));
         this.clearCredentials();
         logger.debug(StringTable.get(8353));
         this.loginInProgress = false;
      } else {
         logger.debug(StringTable.get(8354));
         this.loginInProgress = false;
         this.processNextQueued();
      }

      logger.debug(StringTable.get(8355) + error.getStatusCode() + StringTable.get(8356) + error.getMessage());
      callback.onError(error);
   }

   /**
    * Takes the message from one query parameter of the first value of a header when the header
    * exists, else the fallback type's description; without that header the response body text is
    * used.
    */
   private String extractErrorMessage(ErrorResponse error, ErrorType fallbackType) {
      String message;
      if(error.getHeaderValues(StringTable.get(8339)).size() != 0) {
         String parsed = com.ralsalor.util.AppUtils.parseQueryParameters(error.getHeaderValues(StringTable.get(8340)).get(0)).get(StringTable.get(8341));
         if(parsed == null) {
            parsed = fallbackType.getDescription();
         }

         ErrorResponse unused = new ErrorResponse(fallbackType, parsed, null);
         message = parsed;
      } else {
         message = error.getBodyText();
      }

      return message;
   }

   /**
    * A retryable 400 clears credentials and queues a registration whose outcome reloads the scope
    * or fails its waiters; any other error fails that scope's waiters at once and starts the next
    * queued scope.
    */
   private void handleAuthFailure(final String scope, ErrorResponse error) {
      String message = error.getMessage();
      if(this.isRetryableBadRequest(error) && this.retryAllowed) {
         this.retryAllowed = false;
         logger.info(StringTable.get(8357));
         this.clearCredentials();
         this.enqueue(new ResultCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
               AuthManager.this.loadAuthorizedEntry(scope);
            }

            @Override
            public void onFailure(ErrorResponse failure) {
               String key = AuthManager.this.normalizeKey(scope);
               AuthManager.this.callbackQueue.resolveFailure(key, failure);
               AuthManager.this.processNextQueued();
            }
         });
      } else {
         String key;
         if(message == null) {
            // The message is filled in here only for the log line below.
            message = this.extractErrorMessage(error, ErrorType.AUTHORIZATION_FAILURE);
         }

         key = this.normalizeKey(scope);
         this.callbackQueue.resolveFailure(key, error);
         this.processNextQueued();
      }

      logger.debug(StringTable.get(8358) + error.getStatusCode() + StringTable.get(8359) + message);
   }

   /**
    * A 200 only logs; other statuses need a header whose value contains a path built from the
    * application id, otherwise an exception reaches the caller's catch.
    */
   private void handleLoginResponse(HttpResponse response) throws Exception {
      if(response.getStatusCode() == 200) {
         logger.debug(StringTable.get(8401));
      } else {
         String location = response.getHeader(StringTable.get(8402));
         if(location == null) {
            throw new Exception(StringTable.get(8419));
         }

         String applicationId = com.ralsalor.common.ConfigStore.getInstance().getApplicationId();
         if(!location.contains(String.format(StringTable.get(8403), new Object[]{applicationId, StringTable.get(8404), StringTable.get(8405)}))) {
            throw new Exception(StringTable.get(8418));
         }

         // The token is the last segment after splitting on the separator. Example: a value ending
         // in "/abc", split on "/", yields "abc".
         String[] parts = location.split(StringTable.get(8406));
         this.token = parts[parts.length - 1];
         com.ralsalor.common.ConfigStore.getInstance().setValue(StringTable.get(8407), this.token);

         try {
            JSONObject json = response.getJson();
            String firstValue = StringTable.get(8408);
            String secondValue = StringTable.get(8409);
            // The two optional fields replace their defaults only when present; a JSONException
            // while reading them is ignored, keeping the token already stored.
            if(json.has(StringTable.get(8410))) {
               firstValue = (String)json.get(StringTable.get(8411));
            }

            if(json.has(StringTable.get(8412))) {
               secondValue = (String)json.get(StringTable.get(8413));
            }

            if(firstValue != StringTable.get(8414)) {
               com.ralsalor.common.ConfigStore.getInstance().setValue(StringTable.get(8415), firstValue);
            }

            if(secondValue != StringTable.get(8416)) {
               com.ralsalor.common.ConfigStore.getInstance().setValue(StringTable.get(8417), secondValue);
            }
         } catch (JSONException e) {
            ;
         }
      }

      // Stored for a 200 as well, so needsLogin returns false until the registration hash changes.
      this.storeSessionMarker();
   }

   /**
    * Signs a description holding the full request URL and type with the token, then builds one of
    * two parameter sets depending on requestType; value is sent only in the first set.
    */
   private void postSignedRequest(String requestType, ResponseListener listener, String value) {
      try {
         String url = this.formatUrl(StringTable.get(8362), StringTable.get(8363), StringTable.get(8364));
         String serverUrl = this.getServerUrlString();
         SessionInfo session = new SessionInfo();
         session.url = serverUrl + StringTable.get(8365) + url;
         session.requestType = requestType;
         String signature = com.ralsalor.common.security.CryptoManager.getInstance().sign(session.toJson(), this.getToken());
         HashMap params = new HashMap();
         if(StringTable.get(8366).equals(requestType)) {
            params.put(StringTable.get(8367), signature);
            params.put(StringTable.get(8368), this.getToken());
            params.put(StringTable.get(8369), StringTable.get(8370));
            params.put(StringTable.get(8371), com.ralsalor.common.ConfigStore.getInstance().getApplicationName() + StringTable.get(8372));
            params.put(StringTable.get(8373), StringTable.get(8374));
            params.put(StringTable.get(8375), value);
         } else {
            params.put(StringTable.get(8376), signature);
            params.put(StringTable.get(8377), requestType);
            params.put(StringTable.get(8378), this.getToken());
            params.put(StringTable.get(8379), StringTable.get(8380));
            params.put(StringTable.get(8381), com.ralsalor.common.ConfigStore.getInstance().getApplicationName() + StringTable.get(8382));
            params.put(StringTable.get(8383), StringTable.get(8384));
            // Debug mode adds one extra parameter to the second parameter set.
            if(debugEnabled) {
               params.put(StringTable.get(8385), StringTable.get(8386));
            }
         }

         this.executeRequest(url, params, null, HttpVerb.POST, false, true, listener);
      } catch (Exception e) {
         // Signing or request-building exceptions are rethrown as an unchecked Error.
         throw new Error(e);
      }
   }

   /**
    * A response without JSON throws so callers route it to failure; otherwise the entry is keyed
    * by its own normalized name, not by the scope that asked.
    */
   private void storeResponseEntry(HttpResponse response) throws JSONException {
      JSONObject json = response.getJson();
      if(json == null) {
         throw new JSONException(StringTable.get(8428));
      } else {
         AuthToken entry = new AuthToken(json);
         String key = this.normalizeKey(entry.getName());
         this.entryCache.put(key, entry);
         // In debug mode the entry's value is also kept in memory and ConfigStore, which
         // fetchEntry later reads back through getStoredValue.
         if(debugEnabled) {
            String value = json.getString(StringTable.get(8427));
            this.tokenCache.put(key, value);
            com.ralsalor.common.ConfigStore.getInstance().storeToken(key, value);
         }

         // Listeners waiting on this key are resolved before the next queued scope starts, under
         // loginLock, so that no call sees the login still in process once they have their entry.
         synchronized(this.loginLock) {
            this.callbackQueue.resolveSuccess(key, response);
            this.processNextQueued();
         }
      }
   }

   /**
    * Fails the waiters of every scope, not one, and ends the login.
    */
   private void notifyFailure(ErrorResponse error) {
      synchronized(this.loginLock) {
         this.callbackQueue.failAll(error);
         logger.debug(StringTable.get(8397));
         this.loginInProgress = false;
      }
   }

   /**
    * Starts the first handler of the first waiting key, so scopes are processed one at a time; the
    * flag is reset only when nothing waits.
    */
   private void processNextQueued() {
      synchronized(this.loginLock) {
         if(!this.callbackQueue.isEmpty()) {
            String key = this.callbackQueue.getFirstKey();
            if(key != null) {
               ResponseListener listener = (ResponseListener)this.callbackQueue.getHandlers(key).get(0);
               this.loadEntry(key, listener);
            }
         } else {
            logger.debug(StringTable.get(8454));
            this.loginInProgress = false;
         }

      }
   }

   // Scope parts are sorted so that the same set of scopes always yields the same key.
   private String normalizeKey(String scope) {
      // Null maps to a fixed default key, so a null scope still has a cache slot.
      if(scope == null) {
         return StringTable.get(8429);
      } else {
         // A scope lacking the looked-up text gets a suffix appended before it is split.
         if(!scope.contains(StringTable.get(8430))) {
            scope = scope + StringTable.get(8431);
         }

         // Split and sorted. Example: parts ["y", "x"] become ["x", "y"], as do ["x", "y"], so
         // both orders give one key.
         String[] parts = scope.split(StringTable.get(8432));
         Arrays.sort(parts);
         StringBuilder builder = new StringBuilder();
         String[] sortedParts = parts;
         int count = parts.length;

         for(int index = 0; index < count; ++index) {
            String part = sortedParts[index];
            builder.append(part).append(StringTable.get(8433));
         }

         // Each part is followed by a separator, and trim strips leading and trailing whitespace
         // from the joined text.
         return builder.toString().trim();
      }
   }

   /**
    * Form parameters for the status check; a null scope is replaced by a default text.
    */
   private HashMap<String, Object> buildAuthCheckParams(String scope) {
      HashMap params = new HashMap();
      params.put(StringTable.get(8435), StringTable.get(8436));
      params.put(StringTable.get(8437), this.getToken());
      params.put(StringTable.get(8438), com.ralsalor.common.ConfigStore.getInstance().getApplicationName() + StringTable.get(8439));
      params.put(StringTable.get(8440), scope == null?StringTable.get(8441):scope);
      return params;
   }

   /**
    * The public key id is added only on platform version 2 or higher; credentials are wrapped in
    * an object keyed by the scope actually used.
    */
   private HashMap<String, Object> buildRequestParams(String scope, JSONObject credentials) {
      HashMap params = new HashMap();
      String key;
      if(this.isVersionAtLeastTwo()) {
         String keyId = com.ralsalor.common.security.CryptoManager.getInstance().getPublicKeyId();
         key = StringTable.get(8342);
         params.put(key, keyId);
      }

      key = StringTable.get(8343);
      params.put(key, this.getToken());
      String effectiveScope = StringTable.get(8344);
      if(scope != null) {
         effectiveScope = scope;
      }

      params.put(StringTable.get(8345), effectiveScope);
      if(credentials != null) {
         try {
            params.put(StringTable.get(8346), (new JSONObject()).put(effectiveScope, credentials));
         } catch (JSONException e) {
            logger.debug(StringTable.get(8347));
         }
      }

      return params;
   }

   /**
    * Any exception, including a missing or malformed version field, gives false.
    */
   private boolean isVersionAtLeastTwo() {
      try {
         JSONObject info = com.ralsalor.common.ConfigStore.getInstance().getPlatformInfo();
         if(info.has(StringTable.get(8455)) && info.getInt(StringTable.get(8456)) >= 2) {
            return true;
         }
      } catch (Exception e) {
         logger.debug(StringTable.get(8457));
      }

      return false;
   }

   /**
    * Sent as a JSON POST; credentials may be null, as in loadAuthorizedEntry.
    */
   private void startRequest(String scope, JSONObject credentials, ResponseListener listener) {
      HashMap params = this.buildRequestParams(scope, credentials);
      String url = this.formatUrl(StringTable.get(8392), StringTable.get(8393), StringTable.get(8394));
      this.executeRequest(url, params, null, HttpVerb.POST, true, false, listener);
   }

   /**
    * Sent as a form-encoded GET and public, so fetchWithLogin and AuthorizedEntryListener can
    * chain from it.
    */
   public void fetchStatus(String scope, ResponseListener listener) {
      HashMap params = this.buildAuthCheckParams(scope);
      String url = this.formatUrl(StringTable.get(8492), StringTable.get(8493), StringTable.get(8494));
      this.executeRequest(url, params, null, HttpVerb.GET, false, true, listener);
   }

   /**
    * Joins three path parts with the looked-up format.
    */
   private String formatUrl(String first, String second, String third) {
      return String.format(StringTable.get(8395), new Object[]{first, second, third});
   }

   /**
    * Copies each parameter through toString, so a null value throws NullPointerException; per-call
    * headers are added before the timeout and the global headers.
    */
   private void executeRequest(String url, Map<String, Object> params, HashMap<String, String> headers, HttpVerb method, boolean jsonContent, boolean formEncoded, final ResponseListener listener) {
      KeyValues options = new KeyValues();
      Iterator iterator = params.keySet().iterator();

      String name;
      while(iterator.hasNext()) {
         name = (String)iterator.next();
         options.addParameter(name, params.get(name).toString());
      }

      if(headers != null) {
         iterator = headers.keySet().iterator();

         while(iterator.hasNext()) {
            name = (String)iterator.next();
            options.addHeader(name, headers.get(name));
         }
      }

      if(this.timeout > 0) {
         options.setTimeout(this.timeout);
      }

      Map globalHeaders = HeaderProvider.getInstance().getHeaders();
      if(globalHeaders != null) {
         iterator = globalHeaders.keySet().iterator();

         while(iterator.hasNext()) {
            name = (String)iterator.next();
            options.addHeader(name, (String)globalHeaders.get(name));
         }
      }

      options.setJsonContent(jsonContent);
      options.setFormEncoded(formEncoded);
      options.setListener(listener);
      // Passes the executor's result straight to the listener.
      ResultCallback callback = new ResultCallback() {
         @Override
         public void onSuccess(HttpResponse response) {
            listener.onSuccess(response);
         }

         @Override
         public void onFailure(ErrorResponse error) {
            listener.onFailure(error);
         }
      };
      RequestExecutor executor;
      // The executor type depends on whether a token exists. UnregisteredRequestExecutor is used
      // before registration, and RequestExecutor with its last flag true is used after.
      if(this.getToken() != null) {
         executor = new RequestExecutor(callback, options, com.ralsalor.common.ConfigStore.getInstance(), com.ralsalor.wlclient.core.ClientManager.getInstance().getContext(), true);
      } else {
         executor = new UnregisteredRequestExecutor(callback, options, com.ralsalor.common.ConfigStore.getInstance(), com.ralsalor.wlclient.core.ClientManager.getInstance().getContext());
      }

      executor.setMethod(method);
      // The true argument applies to every request built here.
      executor.execute(url, true);
   }

   /**
    * First step of loading a scope: a request without credentials, then fetchStatus, whose
    * listener handles the redirect and stores the entry.
    */
   private void loadAuthorizedEntry(final String scope) {
      this.startRequest(scope, null, new ResponseListener() {
         @Override
         public void onSuccess(HttpResponse response) {
            logger.debug(StringTable.get(5013));
            AuthManager.this.fetchStatus(scope, AuthManager.this.new AuthorizedEntryListener(scope));
         }

         @Override
         public void onFailure(ErrorResponse error) {
            AuthManager.this.handleAuthFailure(scope, error);
         }
      });
   }

   /**
    * Registers first; only then is the listener queued and the scope loaded, so storeResponseEntry
    * can resolve it by key.
    */
   private void loginThenLoad(final String scope, final ResponseListener listener) {
      this.enqueue(new ResultCallback() {
         @Override
         public void onSuccess(HttpResponse response) {
            AuthManager.this.enqueueLoginCallback(scope, listener);
            AuthManager.this.loadAuthorizedEntry(scope);
         }

         @Override
         public void onFailure(ErrorResponse error) {
            logger.debug(StringTable.get(5172) + error.getStatusCode() + StringTable.get(5173) + error.getMessage());
            // Only this listener is told; notifyFailure, run by the registration failure path,
            // handles the waiting scopes and the flag.
            listener.onFailure(error);
         }
      });
   }

   /**
    * A missing header or query parameter becomes an authorization failure for the scope and the
    * listener is not called; otherwise the parameter's value is sent as the signed request type.
    */
   private void handleAuthorizationRedirect(String scope, HttpResponse response, ResponseListener listener) {
      String location = response.getHeader(StringTable.get(8360));
      if(location == null) {
         this.handleAuthFailure(scope, new ErrorResponse(response));
      } else {
         String value = com.ralsalor.util.AppUtils.parseQueryParameters(location).get(StringTable.get(8361));
         if(value == null) {
            this.handleAuthFailure(scope, new ErrorResponse(response));
         } else {
            this.postSignedRequest(value, listener, null);
         }
      }
   }

   /**
    * Queues a registration and runs the credential login only after it succeeds; a failure goes
    * through retryOrFail.
    */
   private void loginAndThen(final String scope, final JSONObject credentials, final LoginListener listener) {
      this.enqueue(new ResultCallback() {
         @Override
         public void onSuccess(HttpResponse response) {
            AuthManager.this.loginRequest(scope, credentials, listener);
         }

         @Override
         public void onFailure(ErrorResponse error) {
            AuthManager.this.retryOrFail(scope, credentials, error, listener);
         }
      });
   }

   /**
    * On success the next queued scope starts before the listener hears, all under loginLock, and
    * the flag is then set false even when a queued scope has been started.
    */
   private void loginRequest(final String scope, final JSONObject credentials, final LoginListener listener) {
      this.startRequest(scope, credentials, new ResponseListener() {
         @Override
         public void onSuccess(HttpResponse response) {
            synchronized(AuthManager.this.loginLock) {
               logger.debug(StringTable.get(4983));
               AuthManager.this.processNextQueued();
               listener.onSuccess();
               logger.debug(StringTable.get(4984));
               AuthManager.this.loginInProgress = false;
            }
         }

         @Override
         public void onFailure(ErrorResponse error) {
            AuthManager.this.retryOrFail(scope, credentials, error, listener);
         }
      });
   }

   /**
    * Queues the listener before loading, so the entry's arrival or failure can find it by key.
    */
   private void loadEntry(String scope, ResponseListener listener) {
      this.enqueueLoginCallback(scope, listener);
      this.loadAuthorizedEntry(scope);
   }

   /**
    * Null or empty gives null; a header occurring more than once throws an Error rather than
    * picking one.
    */
   private String parseHeaderList(List values) {
      if(values != null && !values.isEmpty()) {
         if(values.size() > 1) {
            throw new Error(StringTable.get(8396));
         }

         return this.extractHeaderValue((String)values.get(0));
      }

      return null;
   }

   /**
    * Skips 6 characters from the start of the looked-up marker, then replaces every literal match
    * of one text, quoted with Pattern.quote, with another; without the marker the result is null.
    */
   private String extractHeaderValue(String header) {
      int index = header.indexOf(StringTable.get(8442));
      String value;
      if(index >= 0) {
         index += 6;
         value = header.substring(index).replaceAll(Pattern.quote(StringTable.get(8443)), StringTable.get(8444));
      } else {
         value = null;
      }

      return value;
   }

   /**
    * Without a token the callback fails with APPLICATION_NOT_REGISTERED and no request is sent;
    * otherwise a signed JSON GET goes to a URL ending in the token.
    */
   public void fetchRegistration(final ResultCallback callback) {
      try {
         String currentToken = this.getToken();
         if(currentToken == null) {
            callback.onFailure(new ErrorResponse(ErrorType.APPLICATION_NOT_REGISTERED, StringTable.get(8484), null));
            return;
         }

         SessionInfo session = new SessionInfo();
         String signature = com.ralsalor.common.security.CryptoManager.getInstance().sign(session.toJson(), currentToken);
         HashMap params = new HashMap();
         params.put(StringTable.get(8485), signature);
         params.put(StringTable.get(8486), StringTable.get(8487));
         this.executeRequest(this.formatUrl(StringTable.get(8488), StringTable.get(8489), StringTable.get(8490)) + StringTable.get(8491) + currentToken, params, null, HttpVerb.GET, true, false, new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
               callback.onSuccess(response);
            }

            @Override
            public void onFailure(ErrorResponse error) {
               callback.onFailure(error);
            }
         });
      } catch (Exception e) {
         // Signing or request-building exceptions are rethrown as an unchecked Error.
         throw new Error(e);
      }
   }

   static {
      // Runs when the class loads, before any method here calls StringTable.get.
      StringTable.init(AuthManager.class, 56);
   }

   /**
    * Second step of loading a scope: it takes the status response and follows its redirect, and it
    * keeps the scope so each failure resolves that scope's waiters.
    */
   private final class AuthorizedEntryListener implements ResponseListener {
      private final String scope;

      private AuthorizedEntryListener(String scope) {
         this.scope = scope;
      }

      @Override
      public void onSuccess(HttpResponse response) {
         AuthManager.this.handleAuthorizationRedirect(this.scope, response, new EntryStoreListener());
      }

      @Override
      public void onFailure(ErrorResponse error) {
         AuthManager.this.handleAuthFailure(this.scope, error);
      }

      /**
       * Final step: stores the entry from the signed response, which resolves the scope's waiters
       * and starts the next queued scope.
       */
      private final class EntryStoreListener implements ResponseListener {
         @Override
         public void onSuccess(HttpResponse response) {
            try {
               AuthManager.this.storeResponseEntry(response);
            } catch (JSONException e) {
               // A response without JSON is reported as an authorization failure for the outer
               // listener's scope.
               onFailure(new ErrorResponse(response));
            }
         }

         @Override
         public void onFailure(ErrorResponse error) {
            AuthManager.this.handleAuthFailure(AuthorizedEntryListener.this.scope, error);
         }
      }
   }
}
