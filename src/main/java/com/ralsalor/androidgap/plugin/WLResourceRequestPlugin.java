/*
 * Lets JavaScript send an HTTP resource request through the native HttpRequest client and get the
 * response back as JSON. execute accepts one action, hands the work to Cordova's thread pool and
 * returns at once. The worker builds the request from the first argument's fields, attaches
 * headers, query parameters and a timeout, and sends it with a ResponseListener. That listener
 * turns a success into JSON through responseToJson and a failure through failureToJson, and
 * reports either one on the same callback context.
 */
package com.ralsalor.androidgap.plugin;

import com.ralsalor.common.ClientSettings;
import com.ralsalor.wlclient.core.ErrorResponse;
import com.ralsalor.wlclient.core.HttpRequest;
import com.ralsalor.wlclient.core.HttpResponse;
import com.ralsalor.wlclient.core.ResponseListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yxoteagt.B;

public class WLResourceRequestPlugin extends CordovaPlugin {

	final static private ClientSettings log = ClientSettings.getInstance(WLResourceRequestPlugin.class.getName());

	@Override
	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) {

		log.debug(B.a(1032) + action);
		
		if (action.equals(B.a(1033))) {
			
			// Building and sending the request runs off the calling thread; the result reaches
			// JavaScript only through callbackContext, after execute has already returned true.
			cordova.getThreadPool().execute(new Runnable() {
	            @Override
	            public void run() {
	                try {
	            		// Retrieve arguments from Javascript
	                    JSONObject jsonData = args.getJSONObject(0);
	                    
	                    URI httpPath = new URI(jsonData.getString(B.a(7053)));
	                    
	        			HttpRequest wlRequest;
	                    
	                    // The constructor form depends on which optional field is present. The
	                    // first check wins over the second, and when neither is set only the path
	                    // and one string are passed.
	                    if (!jsonData.isNull(B.a(7054))) {
	                    	wlRequest = new HttpRequest(httpPath, jsonData.getString(B.a(7055)), jsonData.getString(B.a(7056)));
	                    } else if (!jsonData.isNull(B.a(7057))) {
	                    	wlRequest = new HttpRequest(httpPath, jsonData.getString(B.a(7058)), jsonData.getString(B.a(7059)), jsonData.getInt(B.a(7060)));
	                    } else {
	                    	wlRequest = new HttpRequest(httpPath, jsonData.getString(B.a(7061)));
	                    }
	                    
	                    if (!jsonData.isNull(B.a(7062))) {
	                        JSONObject headers = jsonData.getJSONObject(B.a(7063));
	                        for (@SuppressWarnings("unchecked")
							Iterator<String> it = headers.keys(); it.hasNext();) {
	                            String key = it.next();
	                            wlRequest.addHeader(key, headers.getString(key));
	                        }
	                    }
	                    
	                    if (!jsonData.isNull(B.a(7064))) {
	                        JSONObject params = jsonData.getJSONObject(B.a(7065));
	                        for (@SuppressWarnings("unchecked")
							Iterator<String> it = params.keys(); it.hasNext();) {
	                            String key = it.next();
	                            wlRequest.addQueryParameter(key, params.getString(key));
	                        }
	                    }

	                    // Without this field the request keeps HttpRequest's own timeout setting.
	                    if (!jsonData.isNull(B.a(7066))) {
	                        wlRequest.setTimeoutMillis(jsonData.getInt(B.a(7067)));
	                    }
	                                        
	                    // Send the request
	                    ResponseListener listener = new ResponseListener() {
	                        @Override
	                        public void onSuccess(HttpResponse response) {
	                            log.debug(B.a(5617));
	                            
	                            try {
	                                // If the response cannot be turned into JSON, the caller still
	                                // gets an error callback rather than no answer.
	                                callbackContext.success(responseToJson(response));
	                            } catch (JSONException e) {
	                                log.warn(B.a(5618), e);
	                                callbackContext.error(B.a(5619));	                            
	                            }
	                        }

	                        @Override
	                        public void onFailure(ErrorResponse errorResponse) {
	                            log.debug(B.a(5614));

	                            try {
	                                callbackContext.error(failureToJson(errorResponse));
	                            } catch (JSONException e) {
	                                log.warn(B.a(5615), e);
	                                callbackContext.error(B.a(5616));	                            
	                            }
	                        }
	                    };

	                    // A body is sent only when the field is present and non-empty; an empty
	                    // string falls back to send, with no body.
	                    if (!jsonData.isNull(B.a(7068)) && !jsonData.getString(B.a(7069)).isEmpty()) {
	                    	wlRequest.sendString(jsonData.getString(B.a(7070)), listener);
	                    } else {
	                    	wlRequest.send(listener);
	                    }
	                    
	                } catch (URISyntaxException | JSONException e) {
	                    // A bad URI or a missing or mistyped required field ends here with a fixed
	                    // error, and the request is never sent.
	                    log.warn(B.a(7071), e);
	                    callbackContext.error(B.a(7072));	                            
	                }
	            }
	        });
			return true;
		}
		return false;
	}
	
	/**
	 * Builds the object from status code, status message and body text, and adds parsed JSON only
	 * when the response has it. It copies only the headers whose lowercased name does not contain
	 * the filtered text, joining each one's values into one string.
	 */
	private JSONObject responseToJson(HttpResponse wlResponse) throws JSONException {
        JSONObject jsonResponse = new JSONObject();

        jsonResponse.put(B.a(1025), wlResponse.getStatusCode());
        jsonResponse.put(B.a(1026), wlResponse.getStatusMessage());
        jsonResponse.put(B.a(1027), wlResponse.getBodyText());

        if (wlResponse.getJson() != null) {
            jsonResponse.put(B.a(1028), wlResponse.getJson());
        }

        Map<String,List<String>> headers = wlResponse.getHeaders();       
        JSONObject jsonHeaders = new JSONObject();
        for (Map.Entry<String,List<String>> header : headers.entrySet()) {
            if (!header.getKey().toLowerCase().contains(B.a(1029))) {
            	jsonHeaders.put(header.getKey(), joinValues(B.a(1030), header.getValue()));
            }
        }
        
        jsonResponse.put(B.a(1031), jsonHeaders);
        return jsonResponse;
    }

    private JSONObject failureToJson(ErrorResponse errorResponse) throws JSONException {
        // ErrorResponse is accepted by responseToJson, so a failure carries every response field
        // plus its message and error code.
        JSONObject jsonResponse = responseToJson(errorResponse);
        jsonResponse.put(B.a(1023), errorResponse.getMessage());
        jsonResponse.put(B.a(1024), errorResponse.getErrorCode());
        return jsonResponse;
    }
	
	/**
	 * Appends the separator only between items. For [x, y, z] and ", " the result is "x, y, z"; an
	 * empty list gives an empty string, and one item gives that item alone.
	 */
	public static String joinValues(String separator, List<String> list) {
		
		StringBuilder sb = new StringBuilder();

		for (int i=0; i<list.size(); i++) {
			sb.append(list.get(i));
			if (i != list.size() - 1) {
				sb.append(separator);
			}
		}
		
		return sb.toString();
	}
	
}
