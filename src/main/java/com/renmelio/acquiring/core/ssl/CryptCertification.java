package com.renmelio.acquiring.core.ssl;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decryption of the certificates bundled in the raw resources. No decoder is available, so every
 * call reports failure and the app keeps to its plain-http and system-trust path.
 */
public class CryptCertification {

    public static InputStream decryprP12(byte[] data, char[] pass) throws IOException {
        throw new IOException("Bundled certificates can not be decrypted");
    }
}
