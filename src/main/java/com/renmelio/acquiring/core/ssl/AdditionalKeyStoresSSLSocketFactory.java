/*
 * Builds TLS contexts whose client key material comes from the given keystore. A chain passes the
 * client or server check if either the platform's default trust store or that keystore accepts it.
 * The constructor fixes the keystore and builds the combined trust manager once.
 * createEasySSLContext overrides the superclass method and makes a fresh context on each call from
 * those two fields and KeyStoreInit.storepass.
 */
package com.renmelio.acquiring.core.ssl;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS socket factory that trusts the system certificates and, in addition, those of the given
 * keystore, which also supplies the client key material.
 */
public class AdditionalKeyStoresSSLSocketFactory extends SimpleTLSSocketFactory {

	private final KeyStore keyStore;
	private final X509TrustManager trustManager;

	public AdditionalKeyStoresSSLSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
		super(keyStore);
		this.keyStore = keyStore;
		this.trustManager = new AdditionalKeyStoresTrustManager(keyStore);
	}

	@Override
	public SSLContext createEasySSLContext() throws IOException {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			KeyManagerFactory keyManagerFactory = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// KeyStoreInit.storepass serves as the password for the private key entries; if it
			// does not match them, init throws.
			keyManagerFactory.init(keyStore, KeyStoreInit.storepass);
			context.init(keyManagerFactory.getKeyManagers(), new TrustManager[] { trustManager },
					new SecureRandom());
			return context;
		} catch (Exception e) {
			// Any failure here, from an unknown algorithm to an unrecoverable key, reaches the
			// caller as an IOException carrying only the original message text.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Accepts a chain that any of the system or keystore trust managers accepts.
	 */
	private static class AdditionalKeyStoresTrustManager implements X509TrustManager {

		private final List<X509TrustManager> trustManagers = new ArrayList<>();

		AdditionalKeyStoresTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
			// Initialising the factory with null loads the platform's default trust store, so the
			// system managers are added and consulted before the keystore's.
			addTrustManagers(null);
			if (keyStore != null) {
				addTrustManagers(keyStore);
			}
		}

		private void addTrustManagers(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init(keyStore);
			// Only X509 managers are kept; any other kind the factory returns is skipped.
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					trustManagers.add((X509TrustManager) manager);
				}
			}
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// This seed is thrown only when the list is empty; otherwise the failure of the last
			// manager tried is rethrown. For example, a chain signed only by a keystore CA fails
			// the system manager, passes the keystore one and returns.
			CertificateException last = new CertificateException("No trust manager accepts the client chain");
			for (X509TrustManager manager : trustManagers) {
				try {
					manager.checkClientTrusted(chain, authType);
					return;
				} catch (CertificateException e) {
					last = e;
				}
			}
			throw last;
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// Same first-accept rule as for clients: a server chain rejected by the system CAs but
			// issued by a keystore CA still passes.
			CertificateException last = new CertificateException("No trust manager accepts the server chain");
			for (X509TrustManager manager : trustManagers) {
				try {
					manager.checkServerTrusted(chain, authType);
					return;
				} catch (CertificateException e) {
					last = e;
				}
			}
			throw last;
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// Union of every manager's issuers, system ones first; duplicates are not removed.
			List<X509Certificate> issuers = new ArrayList<>();
			for (X509TrustManager manager : trustManagers) {
				for (X509Certificate certificate : manager.getAcceptedIssuers()) {
					issuers.add(certificate);
				}
			}
			return issuers.toArray(new X509Certificate[issuers.size()]);
		}
	}
}
