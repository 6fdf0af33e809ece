/*
 * Reads an input stream fully into memory and decodes it as UTF-8 text.
 */
package ru.fenvavo.utils.network.util;

import com.google.common.base.Charsets;
import com.google.common.io.ByteSource;
import com.google.common.io.ByteStreams;
import com.google.common.io.CharSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Http response entity content to string converter
 *
 * <p>Convert http response entity content to string
 */
public class HttpResponseEntityContentToStringConverter {

    public static String convertStreamToString(InputStream inputStream) throws IOException {
        try {
            // The whole body is buffered in a byte array before decoding, so memory grows with
            // response size.
            byte[] streamByteArray = ByteStreams.toByteArray(inputStream);
            ByteSource byteSource = ByteSource.wrap(streamByteArray);
            CharSource charSource = byteSource.asCharSource(Charsets.UTF_8);

            return charSource.read();
        } finally {
            inputStream.close();
        }
    }

}
