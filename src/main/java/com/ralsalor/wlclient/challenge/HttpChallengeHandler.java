/*
 * Sends its own HTTP requests while answering a challenge and receives their outcome through the
 * ResponseHandler methods it implements. sendRequest resolves the URL, builds a form POST or query
 * GET carrying the app key header, adds extra headers and timeouts, and enqueues the call. The
 * result reaches onSuccess or onFailure on an OkHttp thread. finishRequest then resumes the
 * current challenge and resubmits queued ones under the handler's lock.
 */
package com.ralsalor.wlclient.challenge;

import com.ralsalor.common.ClientSettings;
import com.ralsalor.common.ConfigStore;
import com.ralsalor.wlclient.ClientFactory;
import com.ralsalor.wlclient.core.ErrorResponse;
import com.ralsalor.wlclient.core.ErrorType;
import com.ralsalor.wlclient.core.HttpResponse;
import com.ralsalor.wlclient.core.ResponseHandler;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import strings.StringTable;

/*
 * Challenge handler that can send its own HTTP requests while handling a challenge.
 */
public abstract class HttpChallengeHandler extends ChallengeHandler<HttpResponse> implements ResponseHandler {
  private static ClientSettings logger = ClientSettings.getLogger(StringTable.get(4258));
  /**
   * Milliseconds used when sendRequest gets a negative timeout; it is public and mutable, so a
   * change affects later requests.
   */
  public static int defaultTimeout = 10000;

  public HttpChallengeHandler(String name) {
    super(name);
  }

  public abstract boolean checkResponse(HttpResponse response) ;

  /**
   * Expects a current challenge, since resume is called on it; the result argument is not used.
   */
  protected void finishRequest(HttpResponse result) {
    synchronized (this) {
      this.current.resume(this.getName());
      this.current = null;
      this.resubmitPending();
    }
  }

  /*
   * Build the final request and hand it off to another thread to send
   */
  protected void sendRequest(String requestUrl, Map<String, String> params, Map<String, String> headers, int timeout, String method) {
    logger.debug(StringTable.get(4259));
    Request request;

    // Only a URL that starts with the first table string and contains the second after position 0
    // is used as given; any other URL is appended to the configured server URL.
    if ((!(requestUrl.indexOf(StringTable.get(4260)) == 0) || !(requestUrl.indexOf(StringTable.get(4261)) > 0))) {
      // Otherwise treat the URL as relative to the server URL
      String serverUrl = ConfigStore.getInstance().getServerUrl();
      // Drops one leading slash when the server URL already ends with one, so "base/" plus "/path"
      // gives "base/path".
      if (serverUrl.charAt(serverUrl.length() - 1) == '/' && requestUrl.length() > 0 && requestUrl.charAt(0) == '/') {
        requestUrl = requestUrl.substring(1);
      }
      requestUrl = serverUrl + requestUrl;
    }

    // Methods are matched against table strings ignoring case; any other method throws
    // RuntimeException before a request is built.
    if (method.equalsIgnoreCase(StringTable.get(4262))) {
        FormBody.Builder formBuilder = new FormBody.Builder();

        for (Map.Entry<String, String> param : params.entrySet()) {
            formBuilder.add(param.getKey(), param.getValue());
        }
        FormBody formBody = formBuilder.build();
        request = new Request.Builder()
                                  .url(requestUrl)
                                  .addHeader(StringTable.get(4263), ConfigStore.getInstance().getAppKey())
                                  .post(formBody)
                                  .build();
    } else if (method.equalsIgnoreCase(StringTable.get(4264))) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(requestUrl).newBuilder();
        for(String paramKey : params.keySet()){
            urlBuilder.addQueryParameter(paramKey,params.get(paramKey));
        }
        String finalUrl;
        try {
            finalUrl = urlBuilder.build().url().toString();
            logger.info(StringTable.get(4265)+finalUrl);
        } catch (Exception ex){
            logger.error(StringTable.get(4267)+ex.getLocalizedMessage());
            throw new Error(ex);
        }
        request = new Request.Builder()
                                 .url(finalUrl)
                                 .addHeader(StringTable.get(4266), ConfigStore.getInstance().getAppKey())
                                 .build();
    } else {
        throw new RuntimeException(StringTable.get(4268));
    }

    if (headers != null) {
        for(String headerKey : headers.keySet()){
            request = request.newBuilder().addHeader(headerKey,headers.get(headerKey)).build();
        }
    }
    // Zero is kept, which OkHttp treats as no timeout; only negative values fall back to
    // defaultTimeout.
    if (timeout < 0) {
      timeout = defaultTimeout;
    }
    OkHttpClient client = ClientFactory.getInstance().getHttpClient();
    // A copy of the shared client carries the timeouts, so the shared client itself keeps its
    // settings.
    OkHttpClient.Builder clientBuilder = client.newBuilder();
    clientBuilder.readTimeout(timeout, TimeUnit.MILLISECONDS);
    clientBuilder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
    clientBuilder.writeTimeout(timeout, TimeUnit.MILLISECONDS);
    client = clientBuilder.build();
    client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
           handleFailure(e);
        }
        @Override
        public void onResponse(Call call, Response response) {
            handleResponse(response);
        }
    });
  }

    /**
     * A status outside 200-299 becomes a failure that carries the response.
     */
    private void handleResponse(final Response response) {
       if(response.isSuccessful()){
           onSuccess(new HttpResponse(response));
       } else {
           onFailure(new ErrorResponse(response));
       }
    }

    /**
     * Socket timeouts map to REQUEST_TIMEOUT, and other I/O errors map to UNEXPECTED_ERROR with
     * the exception message.
     */
    private void handleFailure(IOException e) {
        if (e instanceof SocketTimeoutException) {
            onFailure(new ErrorResponse(ErrorType.REQUEST_TIMEOUT, ErrorType.REQUEST_TIMEOUT.getDescription(), null));
        }else{
            onFailure(new ErrorResponse (ErrorType.UNEXPECTED_ERROR, e.getMessage(),null));
        }
    }

}
