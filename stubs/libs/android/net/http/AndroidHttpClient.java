// Stands in for the platform's legacy android.net.http.AndroidHttpClient (not in android-all 15): only the
// request-body compression the app uses, built on httpclient 4.5's own entity classes.
package android.net.http;

import android.content.ContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public final class AndroidHttpClient {

    private static final long DEFAULT_SYNC_MIN_GZIP_BYTES = 256;

    private AndroidHttpClient() {
    }

    /**
     * Bodies shorter than the minimum gzip size are sent as they are; longer ones are gzipped and
     * marked with Content-Encoding: gzip.
     */
    public static AbstractHttpEntity getCompressedEntity(byte[] data, ContentResolver resolver) throws IOException {
        AbstractHttpEntity entity;
        if (data.length < DEFAULT_SYNC_MIN_GZIP_BYTES) {
            entity = new ByteArrayEntity(data);
        } else {
            ByteArrayOutputStream arr = new ByteArrayOutputStream();
            GZIPOutputStream zipper = new GZIPOutputStream(arr);
            try {
                zipper.write(data);
            } finally {
                zipper.close();
            }
            entity = new ByteArrayEntity(arr.toByteArray());
            entity.setContentEncoding("gzip");
        }
        return entity;
    }
}
