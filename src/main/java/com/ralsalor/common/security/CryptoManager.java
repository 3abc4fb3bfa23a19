/*
 * Holds one RSA 2048-bit key pair for the whole process and signs assertions with it. The pair
 * lives only in the keyPair field. sign and getPublicKeyId create it on first use, and after
 * clearKeys the next of them makes a new pair, so earlier assertions and key ids no longer match
 * it. Every method that touches the pair is synchronized on the single instance, so the key cannot
 * change between building a header and signing it.
 */
package com.ralsalor.common.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;

import org.json.JSONObject;

import strings.StringTable;

/**
 * The client's key pair and its signed assertions: three Base64 (URL-safe) parts, header, payload and
 * signature, joined by the separator that AuthManager splits them with.
 */
public class CryptoManager {
    private static final CryptoManager instance = new CryptoManager();
    /**
     * URL-safe alphabet ('-' and '_' in place of '+' and '/'), with no line breaks and no '='
     * padding. Used for all three parts and for the key id.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    private KeyPair keyPair;

    public static CryptoManager getInstance() {
        return instance;
    }

    public synchronized void generateKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
    }

    /** The header names the key: by kid when one is given, else by the public key itself. */
    public synchronized String sign(JSONObject payload, String kid) throws Exception {
        if (keyPair == null) {
            generateKeyPair();
        }
        JSONObject header = new JSONObject().put("alg", "RS256");
        if (kid == null) {
            // Without a kid, the header carries the whole encoded public key in standard Base64
            // without line breaks, not in the URL-safe FLAGS form.
            header.put("key", Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP));
        } else {
            header.put("kid", kid);
        }
        String separator = StringTable.get(8348);
        // The signature covers exactly these encoded bytes, not the JSON objects, so changing the
        // separator or the encoding changes what is signed.
        String signed = encode(header.toString()) + separator + encode(payload.toString());
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(signed.getBytes(StandardCharsets.UTF_8));
        return signed + separator + Base64.encodeToString(signature.sign(), FLAGS);
    }

    public synchronized String getPublicKeyId() {
        try {
            if (keyPair == null) {
                generateKeyPair();
            }
            // SHA-256 yields 32 bytes, which FLAGS encodes as 43 characters; the id changes
            // whenever the pair is replaced.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyPair.getPublic().getEncoded());
            return Base64.encodeToString(digest, FLAGS);
        } catch (Exception e) {
            // Failures in generation or digest become unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    public synchronized void clearKeys() {
        keyPair = null;
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), FLAGS);
    }
}
