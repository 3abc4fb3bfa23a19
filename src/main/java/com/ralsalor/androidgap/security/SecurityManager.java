/*
 * Holds one process-wide FipsHttpClient and prepares what it needs. The first getInstance call
 * writes the device's trusted CA certificates to a file in the app's private directory,
 * initializes FipsHttpClient, loads two native libraries and creates the client. request then
 * turns a JSON header object into header lines and sends through that client, and close releases
 * it.
 */
package com.ralsalor.androidgap.security;

import android.content.Context;
import android.util.Base64;

import com.ralsalor.common.ClientSettings;
import com.ralsalor.util.AppUtils;
import com.ralsalor.wlclient.fips.FipsHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

import yxoteagt.B;

public class SecurityManager {
	
	private static final ClientSettings log = ClientSettings.getInstance(SecurityManager.class.getName());
	
	private static SecurityManager instance = null;
	
	private FipsHttpClient client;
	
	private SecurityManager(Context context) {
		
		// When this system property is set, the certificates are written only if the checked file
		// does not exist yet; when it is unset, they are rewritten on every construction.
		if (System.getProperty(B.a(1)) != null) {
			File caFile = new File(AppUtils.getPrivateDir(context), B.a(2));
			if (!caFile.exists()) {
				installCertificates(context);
			}
		} else {
			installCertificates(context);
		}
		
		FipsHttpClient.initialize(context);
		
		AppUtils.loadNativeLibrary(context, B.a(3));
		AppUtils.loadNativeLibrary(context, B.a(4));
		
		client = new FipsHttpClient(null);
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one instance. The context matters
	 * only on that first call, yet null is rejected every time.
	 */
	final public static synchronized SecurityManager getInstance(Context context) {
		if (context == null) {
			throw new RuntimeException(B.a(5));
		}
		if (instance == null) {
			instance = new SecurityManager(context);
		}
		return instance;
	}
	
	private void installCertificates(Context context) {
		
		File caFile = new File(AppUtils.getPrivateDir(context), B.a(6));

		Exception caException = null;
		try {
			// Open file to write CA
			OutputStream caOutput = new FileOutputStream(caFile);
			
			// Retrieve trusted key store
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);

			// Write every certificate in key store
			for(X509Certificate cert : ((X509TrustManager) factory.getTrustManagers()[0]).getAcceptedIssuers()) {
				try {
					
					byte[] encodedHeader = B.a(7).getBytes(B.a(8));
					caOutput.write(encodedHeader, 0, encodedHeader.length);
					
					byte[] encodedCertificate = Base64.encode(cert.getEncoded(), Base64.DEFAULT);
					caOutput.write(encodedCertificate, 0, encodedCertificate.length);
					
					byte[] encodedFooter = B.a(9).getBytes(B.a(10));
					caOutput.write(encodedFooter, 0, encodedFooter.length);
					
				} catch (IOException ioe) {
					log.warn(B.a(12), ioe);
				} catch (CertificateEncodingException cee) {
					log.warn(B.a(11), cee);
				}
			}
			
			caOutput.flush();
			caOutput.close();
			
		} catch (IOException ioe) {
			caException = ioe;
		} catch (NoSuchAlgorithmException naae) {
			caException = naae;
		} catch (KeyStoreException kse) {
			caException = kse;
		}
		if (caException != null) {
			log.warn(B.a(13), caException);
		}
	}
	
	public String request(String path, String method, JSONObject headers, String body) {
		
		String[] headerLines = null;
		
		if (headers != null) {
			Iterator<String> keys = headers.keys();
			int i = 0;

			// Sized to the number of keys; each line joins the key, a separator and the string
			// form of the value.
			headerLines = new String[headers.length()];

			while (keys.hasNext()) { 
				try {
					String key = keys.next();
					
					headerLines[i] = key + B.a(14) + headers.get(key).toString();
					++i;
				} catch (JSONException e) {
					log.warn(B.a(15), e);
				}
			}
		}
		
		// The method is compared ignoring case. On a match the body is not sent, and both branches
		// pass a fixed method name rather than the given one.
		if (method.equalsIgnoreCase(B.a(16))) {
			return client.sendRequest(path, B.a(17), null, headerLines);
		} else {
			return client.sendRequest(path, B.a(18), body, headerLines);
		}
		
	}	
	
	public void close() {
		client.close();
	}
}
