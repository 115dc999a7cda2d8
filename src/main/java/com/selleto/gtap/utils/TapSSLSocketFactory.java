/*
 * Subclass of Apache HttpClient's SSLSocketFactory that only passes the key store to the parent
 * constructor, which builds its trust from it and may throw.
 */
package com.selleto.gtap.utils;

import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL socket factory for HttpRequestManager, trusting the certificates of the given key store.
 */
public class TapSSLSocketFactory extends SSLSocketFactory {

	public TapSSLSocketFactory(KeyStore truststore) throws Exception {
		super(truststore);
	}
}
