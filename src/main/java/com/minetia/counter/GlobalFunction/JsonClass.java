package com.minetia.counter.GlobalFunction;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends requests and reads their replies as JSON. When the system property counter.api is set
 * (such as http://127.0.0.1:8080), every request goes to that address, with the URL's own path
 * and query.
 */
public class JsonClass {

	/** POSTs body as JSON to url. Returns the reply, or null when the request fails. */
	public JSONObject getJSONMain(String url, JSONObject body) {
		return request(url, body);
	}

	/** GETs url. Returns the reply, or null when the request fails. */
	public JSONObject getJSONMain(String url) {
		return request(url, null);
	}

	private JSONObject request(String url, JSONObject body) {
		try {
			URL target = new URL(url);
			String api = System.getProperty("counter.api");
			if (api != null) {
				target = new URL(api + target.getFile());
			}
			HttpURLConnection connection = (HttpURLConnection) target.openConnection();
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			try (InputStream in = connection.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (IOException | JSONException e) {
			Log.e("JsonClass", "request failed", e);
			return null;
		}
	}
}
