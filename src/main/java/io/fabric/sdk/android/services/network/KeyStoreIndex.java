/*
 * Loads a key store from a password-protected stream and indexes its certificates by subject
 * principal, so lookups are map reads rather than alias scans. Construction must load before
 * indexing, and the index is never updated afterwards. containsCertificate matches on subject plus
 * public key. findIssuer looks up the entry whose subject equals a certificate's issuer and
 * returns it only if that entry's key verifies the certificate's signature.
 */
package io.fabric.sdk.android.services.network;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;

import strings.StringTable;

class KeyStoreIndex {

    final KeyStore keyStore;
    /**
     * If two aliases hold certificates with the same subject, the one enumerated later replaces
     * the earlier, so only one certificate per subject can ever be matched.
     */
    private final HashMap<Principal, X509Certificate> certificatesBySubject;

    public KeyStoreIndex(final InputStream keyStoreInputStream, final String password) {
        // Order matters: indexCertificates reads aliases, which requires a loaded store.
        keyStore = loadKeyStore(keyStoreInputStream, password);
        certificatesBySubject = indexCertificates(keyStore);
    }

    /**
     * Returns whether the store holds a certificate with the same subject and public key.
     *
     * @param cert certificate to verify
     * @return true if a matching certificate is in the key store
     */
    public boolean containsCertificate(final X509Certificate cert) {
        final Principal subject = cert.getSubjectX500Principal();
        final X509Certificate trusted = certificatesBySubject.get(subject);
        // No entry for the subject yields false, and an entry with that subject but a different
        // public key also yields false.
        return trusted != null && trusted.getPublicKey().equals(cert.getPublicKey());
    }

    public X509Certificate findIssuer(final X509Certificate cert) {
        final Principal issuer = cert.getIssuerX500Principal();
        final X509Certificate trusted = certificatesBySubject.get(issuer);
        if (trusted == null) {
            return null;
        }
        // A self-issued certificate has issuer equal to subject, so the lookup would return an
        // entry with the same identity; that case returns null instead of an issuer.
        if (trusted.getSubjectX500Principal().equals(cert.getSubjectX500Principal())) {
            return null;
        }
        try {
            // verify throws when the signature does not match that key or the algorithm is
            // unavailable; every such GeneralSecurityException becomes null.
            cert.verify(trusted.getPublicKey());
            return trusted;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private HashMap<Principal, X509Certificate> indexCertificates(final KeyStore keyStore) {
        try {
            final HashMap<Principal, X509Certificate> trustedCertificates =
                    new HashMap<Principal, X509Certificate>();
            for (final Enumeration<String> aliases = keyStore.aliases();
                 aliases.hasMoreElements();) {
                final String alias = aliases.nextElement();
                // Aliases without a certificate entry make getCertificate return null and are
                // skipped below.
                final X509Certificate cert =
                        (X509Certificate) keyStore.getCertificate(alias);
                if (cert != null) {
                    trustedCertificates.put(cert.getSubjectX500Principal(), cert);
                }
            }
            return trustedCertificates;
        } catch (KeyStoreException impossible) {
            // aliases and getCertificate throw KeyStoreException only on an uninitialized store,
            // and the constructor loads it first.
            throw new AssertionError(impossible);
        }
    }

    private KeyStore loadKeyStore(
            final InputStream keyStoreInputStream, final String password)  {
        try {
            final KeyStore keyStore = KeyStore.getInstance(StringTable.get(4256));
            final BufferedInputStream bufferedInputStream =
                    new BufferedInputStream(keyStoreInputStream);
            try {
                // A null password throws NullPointerException here; closing the buffered wrapper
                // in finally also closes the caller's stream, even when load fails.
                keyStore.load(bufferedInputStream, password.toCharArray());
            } finally {
                bufferedInputStream.close();
            }
            return keyStore;
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (CertificateException e) {
            throw new AssertionError(e);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
