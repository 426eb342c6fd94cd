package com.meltevel.applock.util;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP GET requests through the Apache HTTP client.
 */
public class HttpHelper {

	private static final int TIMEOUT_MS = 15000;

	/**
	 * The parsed answer of fetchResult: the HTTP status, the first line of the body under "line",
	 * the whole body under "body", and every "key=value" line of the body under its key.
	 */
	public static class Result {
		private final int status;
		private final Map<String, String> values = new HashMap<String, String>();

		Result(int status, String body) {
			this.status = status;
			String text = body == null ? "" : body.trim();
			values.put("body", text);
			String[] lines = text.split("\r?\n");
			values.put("line", lines.length > 0 ? lines[0].trim() : "");
			for (String line : lines) {
				int eq = line.indexOf('=');
				if (eq > 0) {
					values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		}

		public int getStatus() {
			return status;
		}

		/**
		 * The value stored under name, or "" when there is none.
		 */
		public String getValue(String name) {
			String value = values.get(name);
			return value == null ? "" : value;
		}
	}

	/**
	 * GETs url and returns the trimmed body. Throws IOException when the request fails or the
	 * server answers with a status other than 200.
	 */
	public static String httpGet(Context context, String url) throws IOException {
		Result result = fetchResult(context, url, null);
		if (result.getStatus() != 200) {
			throw new IOException("HTTP " + result.getStatus() + " for " + url);
		}
		return result.getValue("body");
	}

	/**
	 * GETs url with the given request headers (may be null) and returns the parsed answer.
	 */
	public static Result fetchResult(Context context, String url, Map<String, String> headers) throws IOException {
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
		try {
			HttpGet get = new HttpGet(url);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					get.addHeader(header.getKey(), header.getValue());
				}
			}
			HttpResponse response = client.execute(get);
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			return new Result(response.getStatusLine().getStatusCode(), body);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
