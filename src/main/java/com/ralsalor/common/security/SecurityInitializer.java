package com.ralsalor.common.security;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;

/** Checks at start that the platform has the algorithms that CryptoManager signs with. */
public final class SecurityInitializer {
    private SecurityInitializer() {
    }

    public static void init() throws GeneralSecurityException {
        KeyPairGenerator.getInstance("RSA");
        Signature.getInstance("SHA256withRSA");
        MessageDigest.getInstance("SHA-256");
    }
}
