/*
 * Stand-in for the app's own server script app/counter_api/addStats3_testing.php, which
 * PushToServer syncs with. It reads the JSON that Uzklausos.updateData sends (login_id,
 * login_type, data, data_first, data_reseted), keeps each account's counters in memory with their
 * first date and resets, gives each new counter (id_u -1) its own server id, drops what comes
 * with delete 1, and answers success 1 with the account's live rows in data, first and reseted,
 * each with id, content, time and id_u, where id is the server id too. A request without
 * login_id is answered with success 0.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CounterApi implements HttpHandler {
	static class Counter {
		String content;
		long time, first;
		TreeSet<Long> resets = new TreeSet<Long>();
	}

	/** Each account's counters by server id. */
	private final Map<String, Map<Integer, Counter>> accounts = new HashMap<String, Map<Integer, Counter>>();
	private int nextId = 1;

	/**
	 * Serves this stand-in and GoogleUserinfo on a free local port and points the app's
	 * JsonClass at it through the system property counter.api.
	 */
	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app/counter_api/addStats3_testing.php", new CounterApi());
		server.createContext("/oauth2/v1/userinfo", new GoogleUserinfo());
		server.start();
		System.setProperty("counter.api", "http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	static void send(HttpExchange exchange, JSONObject reply) throws IOException {
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		JSONObject reply;
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			reply = request.has("login_id") ? sync(request) : new JSONObject().put("success", 0).put("error", "login_id missing");
		} catch (JSONException e) {
			reply = new JSONObject();
		}
		send(exchange, reply);
	}

	private JSONObject sync(JSONObject request) throws JSONException {
		Map<Integer, Counter> account = accounts.computeIfAbsent(request.getString("login_id"), login -> new TreeMap<Integer, Counter>());
		// The app's ids of this request's live counters, to their server ids.
		Map<Integer, Integer> serverIds = new HashMap<Integer, Integer>();
		JSONArray rows = request.getJSONArray("data");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			int id = row.getInt("id_u") == -1 ? nextId++ : row.getInt("id_u");
			if (row.getInt("delete") == 1) {
				account.remove(id);
				continue;
			}
			Counter counter = account.computeIfAbsent(id, key -> new Counter());
			counter.content = row.getString("content");
			counter.time = row.getLong("time");
			// The app sends all of a counter's resets, so an undone one is left out.
			counter.resets.clear();
			serverIds.put(row.getInt("id"), id);
		}
		for (String table : new String[] {"data_first", "data_reseted"}) {
			rows = request.getJSONArray(table);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				Integer id = serverIds.get(row.getInt("id"));
				if (id == null || row.getInt("delete") == 1) {
					continue;
				}
				if (table.equals("data_first")) {
					account.get(id).first = row.getLong("time");
				} else {
					account.get(id).resets.add(row.getLong("time"));
				}
			}
		}
		JSONArray data = new JSONArray(), first = new JSONArray(), reseted = new JSONArray();
		for (Map.Entry<Integer, Counter> entry : account.entrySet()) {
			int id = entry.getKey();
			Counter counter = entry.getValue();
			data.put(row(id, counter.time).put("content", counter.content));
			first.put(row(id, counter.first));
			for (long time : counter.resets) {
				reseted.put(row(id, time));
			}
		}
		return new JSONObject().put("success", 1).put("data", data).put("first", first).put("reseted", reseted);
	}

	private static JSONObject row(int id, long time) throws JSONException {
		return new JSONObject().put("id", id).put("time", time).put("id_u", id);
	}
}
