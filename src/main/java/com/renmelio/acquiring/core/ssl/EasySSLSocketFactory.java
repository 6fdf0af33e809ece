package com.renmelio.acquiring.core.ssl;

import com.renmelio.acquiring.core.EasyX509TrustManager;

import java.io.IOException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * TLS socket factory that checks server certificates with EasyX509TrustManager: a single
 * self-signed certificate only has to be within its validity period.
 */
public class EasySSLSocketFactory extends SimpleTLSSocketFactory {

	@Override
	public SSLContext createEasySSLContext() throws IOException {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new EasyX509TrustManager(null) }, null);
			return context;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}
}
