// Stand-in for the config decryptor: assets/app_config.xml ships as plain XML here, so decrypt
// returns its input unchanged. No working decoder is included.
package com.telvolio.webapp.utils;

public class AesDecryptor {

    /**
     * Returns the text unchanged, but callers must still handle the declared Exception.
     */
    public static String decrypt(String text) throws Exception {
        return text;
    }
}
