/*
 * Bridges JavaScript challenge handling to the native ClientManager for a realm given as the first
 * argument. Two actions register a ChallengeRegistration or ChallengeAnswer handler that keeps the
 * callback context. Later actions look that handler up by realm and forward credentials, a result,
 * completion, cancellation or an HTTP answer to it, so registration has to come first. Returning
 * false tells Cordova the action was not handled.
 */
package com.ralsalor.androidgap.plugin;

import com.ralsalor.common.ClientSettings;
import com.ralsalor.wlclient.core.ClientManager;
import com.ralsalor.wlclient.challenge.HttpChallengeHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yxoteagt.B;

public class ChallengeHandlerPlugin extends CordovaPlugin {
	
	private static final ClientSettings log = ClientSettings.getInstance(ChallengeHandlerPlugin.class.getName());

	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		
		log.debug(B.a(6884) + action);
		
		String realm;
		
		// Every action needs a realm; a missing or null first argument rejects the call before any
		// action is matched.
		if (!args.isNull(0)) {
			realm = args.getString(0);
		} else {
			return false;
		}
		
		
		if (action.equals(B.a(6885))) {
			
			log.debug(B.a(6886));
			
        	ClientManager.getInstance().addHandler(new ChallengeRegistration(realm, callbackContext));
        	
        	return true;
		}
        
        
        if (action.equals(B.a(6887))) {
			
        	log.debug(B.a(6888));
			
        	ClientManager.getInstance().addHandler(new ChallengeAnswer(realm, callbackContext));
        	
			return true;
		}
        
        
        if (action.equals(B.a(6889))) {
        	
        	log.debug(B.a(6890));
			
        	// The handler is looked up by realm and cast, so this works only after the realm was
        	// registered as a ChallengeRegistration; otherwise the cast fails.
        	JSONObject credentials = args.getJSONObject(1);
        	
        	((ChallengeRegistration) ClientManager.getInstance().getJsonChallengeHandler(realm)).submitCredentials(credentials);
        	
			return true;
		}
        
        
        if (action.equals(B.a(6891))) {
        	
        	log.debug(B.a(6892));
			
        	// Unlike the other forwarding actions, this one does no cast, so whatever handler
        	// getHandler returns for the realm is cancelled.
        	ClientManager.getInstance().getHandler(realm).cancel();
        	
			return true;
		}
        
        
        if (action.equals(B.a(6893))) {
        	
        	// The handler must have been registered through the ChallengeAnswer action, because
        	// the result of getHttpChallengeHandler is cast to that type.
        	log.debug(B.a(6894) + args.getBoolean(1));
			
			((ChallengeAnswer) ClientManager.getInstance().getHttpChallengeHandler(realm)).submitResult(args.getBoolean(1), args.getString(2));
			
			return true;
		}
        
        
        if (action.equals(B.a(6895))) {
        	
        	log.debug(B.a(6896));
			
        	((ChallengeAnswer) ClientManager.getInstance().getHttpChallengeHandler(realm)).complete();

        	return true;
		}
        
        
        if (action.equals(B.a(6897))) {
                          
            log.debug(B.a(6898));
        	
        	String message;
            // The answer message is required; without it the action is logged and rejected.
            if (!args.isNull(1)) {
            	message = args.getString(1);
            } else {
            	log.error(B.a(6899));
            	return false;
            }
            
            // Timeout, params and headers keep these defaults when the options object in the third
            // argument is absent or lacks the matching entry.
            int timeout = HttpChallengeHandler.defaultTimeout;
            Map<String, String> params = null;
            Map<String, String> headers = null;
            
            if (!args.isNull(2)) {
                JSONObject options = args.getJSONObject(2);
                
                if (!options.isNull(B.a(6900))) {
                    headers = toStringMap(options.getJSONObject(B.a(6901)));
                }
                
                if (!options.isNull(B.a(6902))) {
                    params = toStringMap(options.getJSONObject(B.a(6903)));
                }
                
                if (!options.isNull(B.a(6904))) {
                    timeout = options.getInt(B.a(6905));
                }
            }
            
        	((ChallengeAnswer) ClientManager.getInstance().getHttpChallengeHandler(realm)).submitAnswer(message, params, headers, timeout, B.a(6906));
            
            return true;
        }
			
		return false;
	}
	
	/**
	 * Copies each key of the object together with its value read through getString; an empty
	 * object yields an empty map.
	 */
	private Map<String, String> toStringMap(JSONObject json) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();
        @SuppressWarnings("unchecked")
		Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }
	
}
