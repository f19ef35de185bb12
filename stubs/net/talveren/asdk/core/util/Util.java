/*
 * Stand-in for the platform SDK's utilities. decryptConsumer decodes no hidden key: it returns null,
 * so a configuration that carries encrypted consumer keys starts with nobody signed in.
 */
package net.talveren.asdk.core.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
    public static byte[] getScrambleDigest(Context context) {
        try {
            return MessageDigest.getInstance("SHA-1")
                    .digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decryptConsumer(byte[] digest, String encrypted) {
        return null;
    }
}
