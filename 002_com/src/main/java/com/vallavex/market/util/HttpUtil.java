package com.vallavex.market.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * HTTP requests of the market's interfaces. Bodies are read as UTF-8; a status other than 2xx is an
 * IOException.
 */
public class HttpUtil {

	private static final int TIMEOUT_MS = 10 * 1000;

	public static String get(String url) throws IOException {
		return get(url, null, null, false);
	}

	public static String get(String url, Map<String, String> params) throws IOException {
		return get(url, params, null, false);
	}

	/**
	 * @param gzip asks the server for a gzip body
	 */
	public static String get(String url, Map<String, String> params, boolean gzip)
			throws IOException {
		return get(url, params, null, gzip);
	}

	/**
	 * @param params appended to the query string, values URL-encoded (UTF-8), a null value as empty
	 * @param cookie sent as the Cookie header when not blank (e.g. "hduser=...")
	 * @param gzip asks the server for a gzip body
	 */
	public static String get(String url, Map<String, String> params, String cookie,
			boolean gzip) throws IOException {
		HttpURLConnection conn = connect(withParams(url, params), cookie, gzip);
		try {
			InputStream in = conn.getInputStream();
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			return new String(readStream(in), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}

	/** POSTs params as a UTF-8 form and returns the body (for the passport). */
	static String post(String url, Map<String, String> params) throws IOException {
		byte[] form = encode(params).getBytes(StandardCharsets.UTF_8);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(form.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(form);
			} finally {
				out.close();
			}
			int status = conn.getResponseCode();
			if (status / 100 != 2) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			return new String(readStream(conn.getInputStream()), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}

	/** The body of a GET of url (for files and images); the caller closes it. */
	static InputStream openStream(String url) throws IOException {
		return connect(url, null, false).getInputStream();
	}

	private static HttpURLConnection connect(String url, String cookie, boolean gzip)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		if (cookie != null && cookie.length() > 0) {
			conn.setRequestProperty("Cookie", cookie);
		}
		if (gzip) {
			conn.setRequestProperty("Accept-Encoding", "gzip");
		}
		int status = conn.getResponseCode();
		if (status / 100 != 2) {
			conn.disconnect();
			throw new IOException("HTTP " + status + " for " + url);
		}
		return conn;
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** The url with the params appended after "?", or after "&" when it has a query already. */
	private static String withParams(String url, Map<String, String> params) throws IOException {
		if (params == null || params.isEmpty()) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? '?' : '&') + encode(params);
	}

	/** name=value pairs joined by "&", URL-encoded (UTF-8); a null value as empty. */
	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = e.getValue() == null ? "" : e.getValue();
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		return sb.toString();
	}
}
