/*
 * Stand-in for Google's userinfo endpoint, which tells the app who an OAuth token belongs to at
 * sign-in. Not Google's service: GET /oauth2/v1/userinfo?access_token=TOKEN answers id, name and
 * picture made from a non-empty token, and an error object without id otherwise. CounterApi.start()
 * serves it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleUserinfo implements HttpHandler {
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		String token = query != null && query.startsWith("access_token=") ? query.substring("access_token=".length()) : "";
		JSONObject reply = new JSONObject();
		try {
			if (token.isEmpty()) {
				reply.put("error", "invalid_token");
			} else {
				reply.put("id", "id-" + token).put("name", "User " + token).put("picture", "http://127.0.0.1/" + token + ".png");
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		CounterApi.send(exchange, reply);
	}
}
