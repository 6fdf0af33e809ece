/*
 * Copies an InputStream to its end into a byte array in 8 KB chunks through a
 * ByteArrayOutputStream.
 */
package com.renmelio.acquiring.core.ssl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UtilByte {

	/**
	 * The input stream is not closed here, and an IOException from read reaches the caller.
	 */
	public static byte[] readToByte(InputStream is) throws IOException {

		ByteArrayOutputStream bos = null;
		byte[] buff = new byte[8192];

		try {
			bos = new ByteArrayOutputStream();
			int read;
			while ((read = is.read(buff)) != -1) {
				bos.write(buff, 0, read);
			}
			return bos.toByteArray();
		} finally {
			if (null != bos) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}

	}
}
