/*
 * Runs an HTTP GET on a fresh thread and reports to the callback on that thread, never the
 * caller's: 0 and the UTF-8 body, the status and its message when it isn't 200, or -1 and the
 * exception text.
 */
package cn.evtanex.weixinapi;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class HttpTool {

	public interface HttpCallback {
		void callback(int code, String ret);
	}

	public static void HttpGet(final String url, final HttpCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					int status = conn.getResponseCode();
					if(status != HttpURLConnection.HTTP_OK) {
						callback.callback(status, conn.getResponseMessage());
						return;
					}
					// The \A delimiter matches only at the start of input, so next() yields the
					// whole body as one token, and an empty body gives an empty string.
					Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
					callback.callback(0, scanner.hasNext() ? scanner.next() : "");
				} catch (Exception e) {
					callback.callback(-1, e.toString());
				}
			}
		}).start();
	}
}
