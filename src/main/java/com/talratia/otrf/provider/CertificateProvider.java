/*
 * Turns a package name into the X509 certificate parsed from the first signature the package
 * manager reports for it. The last package name and certificate are kept per thread, so a repeated
 * request on the same thread returns the stored certificate without another lookup. An unknown
 * package returns null.
 */
package com.talratia.otrf.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talratia.otrf.codec.LazyStrings;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * This class provides a discovery service for accessing and retrieving X509 certificates.
 */

final class CertificateProvider extends ValueProvider {
	private static ThreadLocal<String> lastName = new ThreadLocal<String>();
	private static ThreadLocal<Object> lastCertificate = new ThreadLocal<Object>();
	public CertificateProvider(Context context) {
		super(context);
	}

	// Returns the X509Certificate of the first signature of the package passed.
	@Override
	public final synchronized Object fetchTarget(String param) {
		// The cache fields are ThreadLocal, so each thread sees only the entry that it stored
		// itself.
		if (param.equals(lastName.get())) {
			return lastCertificate.get();
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = pm.getPackageInfo(param, 65535);
			lastName.set(param);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (info == null) {
			return null;
		}
		// The encoded signature bytes are handed to the certificate factory through an in-memory
		// stream.
		byte[] rawCertBytes = info.signatures[0].toByteArray();
		ByteArrayInputStream in = new ByteArrayInputStream(rawCertBytes);
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance(LazyStrings.CertificateType.get());
		} catch (CertificateException e) {
			e.printStackTrace();
		}

		X509Certificate cert = null;
		try {
			// generateCertificate parses one certificate from the stream, and the result is cast
			// to X509Certificate.
			cert = (X509Certificate) cf.generateCertificate(in);
			lastCertificate.set(cert);
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return cert;
	}
}
