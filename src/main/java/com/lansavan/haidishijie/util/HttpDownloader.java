/*
 * Fetches a URL over HttpURLConnection with 5-second connect and read timeouts. It reads the whole
 * body into memory in 4 KB chunks and decodes it as UTF-8.
 */
package com.lansavan.haidishijie.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文本
 */
public class HttpDownloader {

	/**
	 * Returns the body of a GET as text, or null when the request fails or the status is an error.
	 */
	public String download(String urlStr) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// For a 4xx or 5xx status this throws an IOException, which is how error replies reach
			// the null return below.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and on failure, so the connection is released either way.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
