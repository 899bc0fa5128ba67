package com.lormevio.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes what the web login page hands back before it is sent with the login.
 */
public class CryptoUtils {

    /**
     * NO_WRAP keeps the result on one line, with no line breaks added.
     */
    public static String encode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
