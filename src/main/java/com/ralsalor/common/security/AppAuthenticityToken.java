package com.ralsalor.common.security;

import android.content.Context;

import com.ralsalor.util.AppUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** The answer to an authenticity challenge: a SHA-256 digest of the application id and the challenge. */
public class AppAuthenticityToken {
    public Object compute(Context context, String challenge) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(context.getPackageName().getBytes(StandardCharsets.UTF_8));
            return AppUtils.bytesToHex(digest.digest(challenge.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
