/*
 * Builds the platform's default trust manager for a given keystore and wraps it. Client checks,
 * the accepted-issuer list and server chains longer than one certificate are handed to that
 * wrapped manager.
 */
package com.renmelio.acquiring.core;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class EasyX509TrustManager implements X509TrustManager {

	 /**
	  * Wrapped platform manager, assigned once in the constructor and used by all three checks.
	  */
	 private X509TrustManager standardTrustManager = null;

     /**
      * Constructor for EasyX509TrustManager.
      */
     public EasyX509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException {
         super();
         // Uses the platform's default trust algorithm. A null keystore makes the factory fall
         // back to the system's default trust store.
         TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
         factory.init(keystore);
         TrustManager[] trustmanagers = factory.getTrustManagers();
         // An empty result means there is no usable manager. This is reported through the declared
         // NoSuchAlgorithmException.
         if (trustmanagers.length == 0) {
             throw new NoSuchAlgorithmException("no trust manager found");
         }
         // Only the first manager is kept. The cast throws ClassCastException if that manager is
         // not an X509TrustManager.
         this.standardTrustManager = (X509TrustManager)trustmanagers[0];
     }

     /**
      * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[],
      * String authType)
      */
     public void checkClientTrusted(X509Certificate[] certificates,
             String authType)
             throws CertificateException {
         // Delegated unchanged, so the wrapped manager's exceptions reach the caller.
         standardTrustManager.checkClientTrusted(certificates, authType);
     }

     /**
      * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[],
      * String authType)
      */
     public void checkServerTrusted(X509Certificate[] certificates,
             String authType)
            throws CertificateException {
         // A single (self-signed) certificate is only checked for its validity period
         if ((certificates != null) && (certificates.length == 1)) {
             certificates[0].checkValidity();
         } else {
             standardTrustManager.checkServerTrusted(certificates, authType);
         }
     }

     /**
      * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
      */
     public X509Certificate[] getAcceptedIssuers() {
         // Returns the issuers known to the wrapped manager's trust store.
         return this.standardTrustManager.getAcceptedIssuers();
     }
}
