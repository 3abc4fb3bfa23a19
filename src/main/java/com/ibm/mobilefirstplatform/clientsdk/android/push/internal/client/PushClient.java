/*
 * Wraps one HttpRequest. create builds it from a URL, a method and a timeout; setExtras and
 * setCallback configure it; execute sends it, with the JSON payload only when that payload is
 * non-empty. The request layer then calls onResponse or onError on this object. Each builds a
 * PushMessage from the response and forwards it to the listener, so setCallback must be called
 * before execute.
 */
package com.ibm.mobilefirstplatform.clientsdk.android.push.internal.client;

import android.content.Context;

import com.ibm.mobilefirstplatform.clientsdk.android.push.internal.response.PushMessage;
import com.ibm.mobilefirstplatform.clientsdk.android.push.internal.response.PushMessageImpl;
import com.ibm.mobilefirstplatform.clientsdk.android.push.internal.response.PushResponseListener;
import com.ralsalor.common.ClientSettings;
import com.ralsalor.wlclient.core.ErrorResponse;
import com.ralsalor.wlclient.core.HttpRequest;
import com.ralsalor.wlclient.core.HttpResponse;
import com.ralsalor.wlclient.core.ResponseCallback;

import java.net.URI;

import org.json.JSONObject;

import yxoteagt.B;

/*
 * Sends a single request through the client request API and reports
 * the outcome to a PushResponseListener.
 */
public class PushClient implements PushHttpClient, ResponseCallback {
	protected static ClientSettings logger = ClientSettings.getLogger(B.a(3514));

	private JSONObject payload = null;
	private PushResponseListener callback = null;
	private final String endpoint = B.a(3515);

	/**
	 * The timeout is in seconds and converted to milliseconds, so 30 becomes 30000. Any negative
	 * value uses the constructor without a timeout. If building the request throws, the error is
	 * logged and request stays null.
	 */
	private PushClient(final String url, final String method, final int timeout) {
		try {
			if (timeout > -1) {
				this.request = new HttpRequest(new URI(url), method, timeout*1000, B.a(3516));
			} else {
				this.request = new HttpRequest(new URI(url), method, B.a(3517));
			}
		} catch (Exception e) {
			logger.error(B.a(3518) +e.getMessage());
		}
	}

	public static PushClient create(Context context, final String url, final String method, final int timeout) {
		return new PushClient(url, method, timeout);
	}

	/**
	 * This null initializer runs before the constructor body despite appearing later in the file,
	 * so the constructor's assignment is kept.
	 */
	private HttpRequest request = null;

	@Override
	public void setExtras(final JSONObject extras) {
		this.payload = extras;
	}

	@Override
	public void setCallback(PushResponseListener listener) {
		this.callback = listener;
	}

	@Override
	public void addHeader(String key, String value) {
		if (key != null && value != null) {
			this.request.addHeader(key, value);
		}
	}

	@Override
	public void execute() {
		logger.debug(B.a(3519) +request.getUrl().toString() + B.a(3520) +request.getMethod());

		// A null or empty payload is sent without a body. For example, new JSONObject() has length
		// 0 and goes through send.
		if (this.payload == null || this.payload.length() == 0) {
			request.send(this);
		} else {
			request.sendJson(this.payload, this);
		}
	}

	private PushMessage buildMessage(HttpResponse response) {
		PushMessage message = new PushMessageImpl();

		message.setStatusCode(response.getStatusCode());
		message.setBodyText(response.getBodyText());
		message.setExtras(response.getJson());

		return message;
	}

	@Override
	public void onResponse(HttpResponse response) {
		PushMessage message = buildMessage(response);

		// call listener
		this.callback.onSuccess(message);
	}

	/**
	 * The failure path fills the same fields as success, adds the text from response.getMessage(), and
	 * always passes null for the last two listener arguments.
	 */
	@Override
	public void onError(ErrorResponse response) {

		PushMessage message = buildMessage(response);
		message.setMessage(response.getMessage());

		this.callback.onFailure(message, null, null);
	}
}
