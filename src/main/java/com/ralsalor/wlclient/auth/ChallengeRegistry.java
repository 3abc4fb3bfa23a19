/*
 * Keeps pending response handlers grouped by scope string so they can be settled together once a
 * challenge is answered. register adds a handler under a scope. resolveSuccess and resolveFailure
 * call every handler whose scope has the same set of parts as the key, then drop those scopes.
 * failAll fails and clears everything. The methods that change the map are synchronized on the
 * registry.
 */
package com.ralsalor.wlclient.auth;

import com.ralsalor.wlclient.core.ErrorResponse;
import com.ralsalor.wlclient.core.HttpResponse;
import com.ralsalor.wlclient.core.ResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import strings.StringTable;

/*
 * A repository of requests that can be resolved by
 * satisfying a challenge
 */
public class ChallengeRegistry {
    /**
     * Maps a scope to its handlers in registration order; a list is created only when a handler is
     * added, so no stored scope is empty.
     */
    private Map<String, ArrayList<ResponseHandler>> handlers = new HashMap<String, ArrayList<ResponseHandler>>();

    protected ChallengeRegistry() {}

    /**
     * Calls the success callback for all pending requests with a scope matching the key
     * @param key Key to check against scope
     * @param response Response passed to the success callbacks
     */
    protected synchronized void resolveSuccess(String key, HttpResponse response) {
      // Matched scopes are collected and removed after the walk, because removing from the map
      // while iterating its key set would throw ConcurrentModificationException.
      Iterator<String> scopes = handlers.keySet().iterator();
      ArrayList<String> matched = new ArrayList<String>();

      while (scopes.hasNext()) {
        String scope = scopes.next();

        if (this.scopesMatch(scope,key)) {
          Iterator<ResponseHandler> iter = handlers.get(scope).iterator();
          while (iter.hasNext()) {
            ResponseHandler handler = iter.next();
            handler.onSuccess(response);
          }
          matched.add(scope);
        }
      }

      for (String scope : matched) {
        handlers.remove(scope);
      }
    }

    protected synchronized void resolveFailure(String key, ErrorResponse error) {
      Iterator<String> scopes = handlers.keySet().iterator();
      ArrayList<String> matched = new ArrayList<String>();

      while(scopes.hasNext()) {
        String scope = scopes.next();

        if (this.scopesMatch(key, scope)) {
          Iterator<ResponseHandler> iter = handlers.get(scope).iterator();
          while (iter.hasNext()) {
            ResponseHandler handler = iter.next();
            handler.onFailure(error);
          }
          matched.add(scope);
        }
      }

      for (String scope : matched) {
        handlers.remove(scope);
      }
    }

    protected synchronized void register(String scope, ResponseHandler handler) {
      // A null scope is stored under a fixed default key, so all null-scope handlers share one
      // list.
      scope = (scope == null) ? StringTable.get(8325) : scope;

      ArrayList<ResponseHandler> handlerList = handlers.get(scope);
      if (handlerList == null) {
        handlerList = new ArrayList<ResponseHandler>();
        handlers.put(scope, handlerList);
      }
      handlerList.add(handler);
    }

    protected synchronized void failAll(ErrorResponse error) {
      for (String scope : handlers.keySet()) {
        for (ResponseHandler handler : handlers.get(scope)) {
          handler.onFailure(error);
        }
      }
      handlers.clear();
    }

    protected boolean isEmpty() {
      return handlers.isEmpty();
    }

    /**
     * Returns whichever key the HashMap iterates first, in no defined order, or a fixed fallback
     * string when the map is empty.
     */
    protected String getFirstKey() {
      Iterator<String> keys = handlers.keySet().iterator();
      if (keys.hasNext()) {
        return keys.next();
      } else {
        return StringTable.get(8326);
      }
    }

    protected ArrayList<ResponseHandler> getHandlers(String scope) {
      return handlers.get(scope);
    }

    /*
     * We only really care if they contain the same realms -- order doesn't matter
     */
    private boolean scopesMatch(String scope, String other) {
      // Both strings are split and compared as sets in both directions. Parts "a","b" match
      // "b","a", and because duplicates do not count, "a","a","b" also matches "a","b".
      List<String> parts = Arrays.asList(scope.split(StringTable.get(8323)));
      List<String> otherParts = Arrays.asList(other.split(StringTable.get(8324)));

      return parts.containsAll(otherParts) && otherParts.containsAll(parts);
    }
  }
