package com.welnetro.androidbaike.tool;

import android.app.Application;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The application (named in the manifest): holds the one HttpClient that every request of
 * CommonTool goes through. Requests come from several threads at once, so the client pools its
 * connections; it carries the 10 s connect and read timeouts itself, because the HttpParams
 * CommonTool builds per request are never applied. Waiting for a pooled connection is bounded
 * too, so a connection left unreleased ends in an IOException, not a hang.
 */
public class ApplicationEx extends Application {
	private static final int TIMEOUT_MS = 10 * 1000;

	private HttpClient httpClient;

	@Override
	public void onCreate() {
		super.onCreate();
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
		params.setLongParameter(ClientPNames.CONN_MANAGER_TIMEOUT, TIMEOUT_MS);
		// Android's HttpClient sent a cookie of domain ".x.example" to every host under x.example (the
		// hduser cookie of the Q&A posts); httpclient 4.5's default spec does that only for a parsed
		// Set-Cookie, its Netscape spec for the cookies the app builds as well.
		params.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.NETSCAPE);
		PoolingClientConnectionManager connManager = new PoolingClientConnectionManager();
		connManager.setMaxTotal(20);
		connManager.setDefaultMaxPerRoute(10);
		httpClient = new DefaultHttpClient(connManager, params);
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}
}
