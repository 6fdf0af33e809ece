/*
 * Hashes an operator password: the salt constant is prepended, the string is SHA-256 digested, and
 * the digest is rendered as lowercase hex.
 */
package com.renmelio.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {

    private static String OPERATOR_SALT = "OPERATOR_SALT_PLACEHOLDER";

    public static String encodeOperatorPassword(CharSequence password) {
        return toHexStringLowerCase(getHash(OPERATOR_SALT + password.toString()));
    }

    private static byte[] getHash(String password) {
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {e.printStackTrace();}

        digest.reset();

        // getBytes uses the platform default charset, so the hash of a non-ASCII password depends
        // on that charset.
        return digest.digest(password.getBytes());
    }

    public static String toHexStringLowerCase(final byte[] in) {

        if (in == null) {
            return null;
        }

        final StringBuffer out = new StringBuffer(in.length);
        int i;
        for (i = 0; i < in.length; ++i) {
            // Masking with 0xFF maps a signed byte to 0..255; for example, byte -1 becomes "ff",
            // and 10 becomes "a", which gets a leading 0 below to make "0a".
            final String x = Integer.toHexString(0xFF & in[i]);
            if (x.length() < 2) {
                out.append(0);
            }
            out.append(x.toLowerCase());
        }
        return out.toString();
    }
}
