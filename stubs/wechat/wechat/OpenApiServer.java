// Stand-in for WeChat's open API server (a sign-in service), on loopback: it trades a code that WeChatApp issued for an access token
// and openid, and the token for the user's info; any other code or token gets WeChat's errcode JSON.
package wechat;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OpenApiServer {

	static final Map<String, String[]> codes = new ConcurrentHashMap<>(), tokens = new ConcurrentHashMap<>();

	public static String issueCode(String openid, String nickname) {
		String code = UUID.randomUUID().toString();
		codes.put(code, new String[] { openid, nickname });
		return code;
	}

	public static String start() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/sns/", OpenApiServer::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	static void handle(HttpExchange exchange) throws java.io.IOException {
		Map<String, String> query = new HashMap<>();
		for(String pair : exchange.getRequestURI().getQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		String body;
		if(exchange.getRequestURI().getPath().equals("/sns/oauth2/access_token")) {
			String[] user = codes.remove(query.get("code"));
			String token = UUID.randomUUID().toString();
			if(user != null) tokens.put(token, user);
			// The reply holds only access_token and openid, and appid and secret are never
			// checked, unlike WeChat's endpoint, which also returns expires_in, refresh_token and
			// scope and rejects a wrong secret.
			body = user == null ? "{\"errcode\":40029,\"errmsg\":\"invalid code\"}" : "{\"access_token\":\"" + token + "\",\"openid\":\"" + user[0] + "\"}";
		}else {
			String[] user = tokens.get(query.get("access_token"));
			body = user == null ? "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}" : "{\"openid\":\"" + user[0] + "\",\"nickname\":\"" + user[1] + "\"}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
