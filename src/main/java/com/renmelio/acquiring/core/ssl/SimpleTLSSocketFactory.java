/*
 * Apache HttpClient socket factory that makes TLS sockets from an SSLContext built over one
 * KeyStore. That store serves both as key material, opened with KeyStoreInit.storepass, and as
 * trust anchors. The context is built on the first socket request and reused, and each socket it
 * creates is limited to TLSv1.1 and TLSv1.2. connectSocket binds and connects either a given
 * socket or a new one from createSocket.
 */
package com.renmelio.acquiring.core.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SimpleTLSSocketFactory implements LayeredSocketFactory {

	private SSLContext sslcontext = null;
	/**
	 * Stays null with the no-argument constructor; TrustManagerFactory.init(null) then uses the
	 * platform's default trust store.
	 */
	private KeyStore keyStore = null;

	public SimpleTLSSocketFactory() {
	}

	public SimpleTLSSocketFactory(KeyStore keyStore) {
		super();
		this.keyStore = keyStore;

	}

	/**
	 * Every failure is rethrown as an IOException carrying only the message, and the sslcontext
	 * field is overwritten on each call.
	 */
	public SSLContext createEasySSLContext() throws IOException {
		try {
			sslcontext = SSLContext.getInstance("TLS");
			KeyManagerFactory keyManagerFactory = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagerFactory.init(keyStore, KeyStoreInit.storepass);
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(keyStore);
			sslcontext.init(
					keyManagerFactory.getKeyManagers(),
					trustManagerFactory.getTrustManagers(),
					new SecureRandom());
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
		return sslcontext;
	}

	private SSLContext getSSLContext() throws IOException {
		if (this.sslcontext == null) {
			this.sslcontext = createEasySSLContext();
		}
		return this.sslcontext;
	}

	@Override
	public Socket connectSocket(Socket socket, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException, UnknownHostException, ConnectTimeoutException {
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// A passed-in socket must be an SSLSocket or the cast throws ClassCastException.
		SSLSocket sslsock = (SSLSocket) ((socket != null)
				? socket
				: createSocket());

		// Binds only when a local address or port is given; a negative port becomes 0, which picks
		// an ephemeral port.
		if ((localAddress != null) || (localPort > 0)) {
			if (localPort < 0)
				localPort = 0;

			InetSocketAddress isa = new InetSocketAddress(localAddress,
					localPort);
			sslsock.bind(isa);
		}

		// A connect timeout of 0 waits without limit; the read timeout is applied after
		// connecting.
		sslsock.connect(remoteAddress, connTimeout);
		sslsock.setSoTimeout(soTimeout);
		return sslsock;
	}

	@Override
	public Socket createSocket() throws IOException {
		return enableTLSOnSocket(getSSLContext().getSocketFactory()
				.createSocket());
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		return enableTLSOnSocket(getSSLContext().getSocketFactory()
				.createSocket(socket, host, port, autoClose));
	}

	@Override
	public boolean equals(Object obj) {
		return ((obj != null) && obj.getClass().equals(
				SimpleTLSSocketFactory.class));
	}

	@Override
	public int hashCode() {
		return SimpleTLSSocketFactory.class.hashCode();
	}

	@Override
	public boolean isSecure(Socket socket) throws IllegalArgumentException {
		return true;
	}

	/**
	 * If the platform rejects these protocols, the IllegalArgumentException is logged and the
	 * socket keeps its default protocols.
	 */
	private Socket enableTLSOnSocket(Socket socket) {
		if ((socket != null) && (socket instanceof SSLSocket)) {
			try {
				((SSLSocket) socket).setEnabledProtocols(new String[] {
						"TLSv1.1", "TLSv1.2" });
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

		}
		return socket;
	}

}
