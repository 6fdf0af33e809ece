/*
 * Picks an HttpClient socket factory: AdditionalKeyStoresSSLSocketFactory over the given KeyStore,
 * or a SimpleTLSSocketFactory without a store if that constructor throws.
 */
package com.renmelio.acquiring.core.ssl;

import java.security.KeyStore;

import org.apache.http.conn.scheme.SocketFactory;

public class SocketFactoryProvider {
	public SocketFactory createEasyFactory() {
		return new SimpleTLSSocketFactory();
	}

	public SocketFactory createKeyStoreFactory(KeyStore keyStore) {
		SocketFactory factory = null;
		try {
			factory = new AdditionalKeyStoresSSLSocketFactory(keyStore);
		} catch (Exception e) {
			e.printStackTrace();
			factory = createEasyFactory();
		}
		return factory;
	}
}
