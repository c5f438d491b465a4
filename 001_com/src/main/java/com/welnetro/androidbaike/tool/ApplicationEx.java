package com.welnetro.androidbaike.tool;

import android.app.Application;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientPNames;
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
		PoolingClientConnectionManager connManager = new PoolingClientConnectionManager();
		connManager.setMaxTotal(20);
		connManager.setDefaultMaxPerRoute(10);
		httpClient = new DefaultHttpClient(connManager, params);
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}
}
