/*
 * Holds one Apache DefaultHttpClient and a base server URL, and sends form POSTs and GETs with
 * them. Each request returns the raw HttpResponse whatever its status, or null after logging and
 * aborting when building or executing the request throws. Callers must therefore test for null and
 * read the entity themselves. getNewHttpClient, which DownloadTask uses for https, delegates to
 * getClient, which builds a client whose https scheme uses the given SSLSocketFactory.
 */
package com.selleto.gtap.utils;

import android.content.Context;
import android.util.Log;

import java.net.URI;
import java.security.KeyStore;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpRequestManager {

	private Context mContext;
	private String serverUrl;
	/**
	 * One client per manager, reused by every request; the synchronized makeGetRequest serializes
	 * GETs, but POSTs are not serialized.
	 */
	DefaultHttpClient client;

	public HttpRequestManager(Context context, String serverUrl) {
		super();
		this.mContext = context;
		this.serverUrl = serverUrl;
		this.client = new DefaultHttpClient();
	}

	public HttpRequestManager(String serverUrl, boolean https) {
		super();

		this.serverUrl = serverUrl;

		if (https) {
			try {
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				trustStore.load(null, null);
				SSLSocketFactory sf = new TapSSLSocketFactory(trustStore);
				this.client = HttpRequestManager.getNewHttpClient(sf);
			} catch (Exception e) {
				// Any failure while building the keystore or factory falls back silently to a
				// client with the library's default schemes.
				this.client = new DefaultHttpClient();
			}
		} else
			this.client = new DefaultHttpClient();

	}

	public HttpResponse makePostRequest(List<NameValuePair> params) {
		return makePostRequest(params, null);
	}

	public HttpResponse makePostRequest(List<NameValuePair> params, String endPoint) {

		HttpResponse res = null;
		HttpPost httpPost = null;
		try {

			// No separator is added: serverUrl "S/api" with endPoint "/login" gives "S/api/login",
			// and a null endPoint gives serverUrl alone.
			URI uri = new URI(this.serverUrl + ((endPoint == null) ? "" : endPoint));

			httpPost = new HttpPost(uri);

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);

			res = client.execute(httpPost);

		} catch (Exception e) {
			Log.e("HttpRequestManager", "Exception in makePostRequest ", e);
			// httpPost is still null when the URI was malformed; otherwise abort releases the
			// request's connection.
			if (httpPost != null)
				httpPost.abort();
		}

		return res;
	}

	public synchronized HttpResponse makeGetRequest(String params, boolean concat, String userAgentToSet) {
		HttpResponse res = null;

		HttpGet httpGet = null;
		try {

			// With concat false, params must already be a full URI; with concat true it is
			// appended to serverUrl with no separator, as in makePostRequest.
			URI uri = new URI((concat ? this.serverUrl : "") + params);
			httpGet = new HttpGet(uri);

			if (userAgentToSet != null)
				httpGet.setHeader("User-Agent", userAgentToSet);

			res = client.execute(httpGet);

		} catch (Exception e) {
			Log.e("HttpRequestManager", "Exception in makeGetRequest ", e);
			if (httpGet != null)
				httpGet.abort();
		}

		return res;
	}

	public HttpResponse makeGetRequest(String params, boolean concat) {
		return makeGetRequest(params, concat, null);
	}

	public HttpResponse getSourceAsIPhone(String params, boolean concat) {
		// Same GET, with User-Agent replaced by a fixed iPhone Safari string.
		return makeGetRequest(params, concat, "Mozilla/5.0 (iPhone; CPU iPhone OS 5_0 like Mac OS X) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3");
	}

	public static DefaultHttpClient getNewHttpClient(SSLSocketFactory sf) {

		return HttpRequestManager.getClient(sf);
	}

	public static DefaultHttpClient getClient(SSLSocketFactory sf) {
		try {
			// registra l'SSLSocketFactory custom per lo schema https

			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			// ThreadSafeClientConnManager lets the returned client serve requests from several
			// threads at once.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			return new DefaultHttpClient(ccm, params);

		} catch (Exception e) {
			// Any setup failure yields a plain client that does not use the given factory.
			return new DefaultHttpClient();
		}
	}

}
