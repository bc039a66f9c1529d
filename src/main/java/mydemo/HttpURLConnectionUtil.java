/*
 * Fetches a URL with one blocking GET and returns the decoded body, turning every failure into
 * null for callers to check.
 */
package mydemo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpURLConnectionUtil {

	/**
	 * Sends a GET and returns the response body as UTF-8 text. When the request fails the error is
	 * printed and null is returned.
	 */
	public static String doGet(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			// An error status makes getInputStream throw, so it also ends in null.
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
