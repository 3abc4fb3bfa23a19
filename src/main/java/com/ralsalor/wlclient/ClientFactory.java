/*
 * Owns the process-wide OkHttpClient from which RequestExecutor derives each call's client. init
 * must run before getInstance, and each init replaces the instance, its client and its cookie
 * store. setCertificates rebuilds the client from the same base settings and the same cookie jar,
 * so cookies survive a trust change, while clients obtained earlier keep their old trust. Cookies
 * are held in memory only.
 */
package com.ralsalor.wlclient;

import android.content.Context;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The shared HTTP client: it keeps cookies in a java.net.CookieManager, follows no redirects (the
 * authorization answer is read from its redirect header), and trusts only the loaded certificates
 * once any are set.
 */
public class ClientFactory {
    private static ClientFactory instance;
    private final SessionCookies cookies = new SessionCookies();
    private OkHttpClient client;

    private ClientFactory() {
        client = base().build();
    }

    public static synchronized void init(Context context) {
        instance = new ClientFactory();
    }

    public static ClientFactory getInstance() {
        if (instance == null) {
            throw new IllegalStateException(ClientFactory.class.getSimpleName() + " is not initialized");
        }
        return instance;
    }

    public synchronized OkHttpClient getHttpClient() {
        return client;
    }

    public void setCertificate(Certificate certificate) {
        // A null certificate becomes an empty array, which restores platform trust.
        setCertificates(certificate == null ? new Certificate[0] : new Certificate[] {certificate});
    }

    /** An empty array goes back to the platform's trusted certificates. */
    public synchronized void setCertificates(Certificate[] certificates) {
        // Each call starts from base(), so certificates from an earlier call are dropped rather
        // than added to.
        OkHttpClient.Builder builder = base();
        if (certificates.length > 0) {
            try {
                KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null, null) creates an empty in-memory store; entries cannot be set before
                // it.
                store.load(null, null);
                for (int i = 0; i < certificates.length; i++) {
                    // The aliases are the indexes "0", "1", and so on, so each certificate gets
                    // its own entry.
                    store.setCertificateEntry(Integer.toString(i), certificates[i]);
                }
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init(store);
                // OkHttp takes the trust manager together with the socket factory; the first
                // manager from the factory is used.
                X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, factory.getTrustManagers(), null);
                builder.sslSocketFactory(ssl.getSocketFactory(), trustManager);
            } catch (Exception e) {
                // On any failure the client is not reassigned, so the previous trust stays in
                // force.
                throw new IllegalArgumentException(e);
            }
        }
        client = builder.build();
    }

    private OkHttpClient.Builder base() {
        // Redirects are not followed, so a 3xx response and its Location header reach the caller.
        // The 10 s connect timeout is only a default that RequestExecutor overrides per call.
        return new OkHttpClient.Builder()
            .cookieJar(cookies)
            .followRedirects(false)
            .followSslRedirects(false)
            .connectTimeout(10, TimeUnit.SECONDS);
    }

    /** The cookie store of java.net, as OkHttp's cookie jar. */
    static final class SessionCookies extends CookieManager implements CookieJar {
        SessionCookies() {
            // A null store makes CookieManager use its default in-memory store, and ACCEPT_ALL
            // keeps cookies from any domain.
            super(null, CookiePolicy.ACCEPT_ALL);
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> list) {
            // Each OkHttp cookie is turned back into header text, reparsed, and filed under the
            // request URI.
            URI uri = url.uri();
            for (Cookie cookie : list) {
                for (HttpCookie parsed : HttpCookie.parse(cookie.toString())) {
                    getCookieStore().add(uri, parsed);
                }
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            for (HttpCookie cookie : getCookieStore().get(url.uri())) {
                // Only the name and value carry over, and the domain is set to the request host.
                result.add(new Cookie.Builder().name(cookie.getName()).value(cookie.getValue())
                    .domain(url.host()).build());
            }
            return result;
        }
    }
}
