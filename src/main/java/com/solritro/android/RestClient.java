package com.solritro.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * One call to the server: the parameters added with AddParam are sent URL-encoded in the query
 * string, and the body of the answer is kept for getResponse.
 */
public class RestClient {

	public enum RequestMethod {
		GET
	}

	private final String url;
	private final ArrayList<String[]> params = new ArrayList<String[]>();
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	public void AddParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	/**
	 * Throws when the server cannot be reached or answers with an error status.
	 */
	public void Execute(RequestMethod method) throws IOException {
		String query = "";
		for (String[] param : params) {
			query += (query.length() == 0 ? "?" : "&") + URLEncoder.encode(param[0], StandardCharsets.UTF_8)
					+ "=" + URLEncoder.encode(param[1], StandardCharsets.UTF_8);
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
		connection.setRequestMethod(method.toString());
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);

			// The body is decoded with the charset named in Content-Type, ISO-8859-1 (the HTTP
			// default) when none is named.
			String charset = "ISO-8859-1";
			String contentType = connection.getContentType();
			if (contentType != null) {
				for (String part : contentType.split(";")) {
					if (part.trim().toLowerCase().startsWith("charset="))
						charset = part.trim().substring("charset=".length()).replace("\"", "");
				}
			}

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				body.write(buffer, 0, n);
			in.close();
			response = body.toString(charset);
		} finally {
			connection.disconnect();
		}
	}

	public String getResponse() {
		return response;
	}

	/**
	 * True when there is an active network and it is connected.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
