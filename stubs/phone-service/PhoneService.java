/*
 * Stand-in for the phone service at http://phone-service.example, a server that can't be had here:
 * a small working replacement on loopback, run by the JDK alone:
 *     java stubs/phone-service/PhoneService.java PORT
 * The program reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, so its URLs stay
 * as they are; the request line then carries the whole URL, and this server routes on its path.
 * Answers are UTF-8 JSON.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PhoneService {

	static final String MOBILE = " 134 135 136 137 138 139 147 150 151 152 157 158 159 178 182 183 184 187 188 198 ";
	static final String UNICOM = " 130 131 132 145 155 156 166 175 176 185 186 ";
	static final String TELECOM = " 133 149 153 173 177 180 181 189 191 199 ";

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		// The mobile-number lookup: the carrier from the number's first three digits.
		server.createContext("/api/mobile/code", exchange -> {
			String mobile = query(exchange).get("mobile");
			if (mobile == null || !mobile.matches("\\d{11}")) {
				answer(exchange, 400, "{\"error\":\"mobile must be a number of 11 digits\"}");
				return;
			}
			String prefix = " " + mobile.substring(0, 3) + " ";
			String carrier = MOBILE.contains(prefix) ? "China Mobile" : UNICOM.contains(prefix) ? "China Unicom"
					: TELECOM.contains(prefix) ? "China Telecom" : "unknown";
			answer(exchange, 200, "{\"mobile\":\"" + mobile + "\",\"carrier\":\"" + carrier + "\"}");
		});
		// The security popup for a caller: shown here as one printed line.
		server.createContext("/company-api/security/popup", exchange -> {
			Map<String, String> query = query(exchange);
			String code = query.get("code"), phone = query.get("phone");
			if (code == null || phone == null) {
				answer(exchange, 400, "{\"error\":\"code and phone are required\"}");
				return;
			}
			System.out.println("popup for company " + code + ": caller " + phone);
			answer(exchange, 200, "{\"code\":" + json(code) + ",\"phone\":" + json(phone) + "}");
		});
		server.start();
		System.out.println("phone service stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	static String json(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
