/*
 * Downloads a URL given by a callback into the callback's output stream on a background thread,
 * and reports percent progress and completion on the UI thread. doInBackground reads the URL,
 * output stream and route settings from the callback. It probes once for a redirect, then opens a
 * connection, through an HTTP proxy when the route is usable, and copies the body in 1024-byte
 * chunks. Values passed to publishProgress reach onProgressUpdate, and onPostExecute finally calls
 * onComplete; both use the callback stored by doInBackground.
 */
package app.files;

import android.os.AsyncTask;

import android.util.Base64;
import app.wire.stream.RouteInfo;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class DownloadTask extends AsyncTask<DownloadTask.DownloadCallback, Integer, Void> {

	public interface DownloadCallback {

		void onProgress(int percent);

		void onComplete();

		FileOutputStream getOutputFile();

		URL getDownloadURL();

		RouteInfo getProxySettings();

	}

	public URL url;
	public DownloadCallback callback;

	@Override
	public void onPreExecute() { }

	@Override
	public Void doInBackground(DownloadCallback... cs) {
		FileOutputStream out = null;
		try {
			// Only the first callback given to execute is used; storing it in the field lets the
			// UI-thread methods reach it later.
			callback = cs[0];
			out = callback.getOutputFile();
			url = callback.getDownloadURL();
			RouteInfo ps = callback.getProxySettings();
			Proxy proxy = null;
			if (ps.isUsable()) {
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ps.host, ps.port));
			}
			// resolve redirects
			String url_str = url.toString();
			// The probe makes one request with redirects turned off. For a 301, 302, 303, 305 or
			// 307 response that has a Location header, the download goes to that target instead.
			// Any failure here is ignored, so the original URL is kept.
			try {
				URL url_orig = new URL(url_str);
				HttpURLConnection connection = (HttpURLConnection)(url_orig).openConnection();
				connection.setInstanceFollowRedirects(false);
				connection.connect();
				int responseCode = connection.getResponseCode();	
				if (responseCode == HttpURLConnection.HTTP_MOVED_PERM 
					|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP 
					|| responseCode == HttpURLConnection.HTTP_SEE_OTHER
					|| responseCode == HttpURLConnection.HTTP_USE_PROXY
					|| responseCode == 307) {
					String location = connection.getHeaderField("Location");
					if (location != null) {
						url_str = location;
						url = new URL(url_str);
					}	
				}			
				connection.disconnect();
			} catch (Exception ex) {}
			// init connection
			URLConnection connection;
			// The connection type is chosen by the string prefix of the possibly redirected URL;
			// any other scheme gets a plain URLConnection.
			if (url_str.startsWith("https://")) {
				HttpsURLConnection conn;
				if (ps.isUsable() && proxy != null) {
					conn = (HttpsURLConnection)url.openConnection(proxy);
				} else {
					conn = (HttpsURLConnection)url.openConnection();
				}
				if (conn != null) {
					conn.setFollowRedirects(true);
				}
				connection = conn;
			} else if (!url_str.startsWith("https://") && url_str.startsWith("http://")) {
				HttpURLConnection conn;
				if (ps.isUsable() && proxy != null) {
					conn = (HttpURLConnection)url.openConnection(proxy);
				} else {
					conn = (HttpURLConnection)url.openConnection();
				}
				if (conn != null) {
					conn.setFollowRedirects(true);
				}	
				connection = conn;
			} else {
				if (ps.isUsable() && proxy != null) {
					connection = url.openConnection(proxy);
				} else {
					connection = url.openConnection();
				}
			}
			// auth for proxy
			if (ps.hasLabel() && proxy != null) {
				String login = ps.label;
				String pass = ps.path;
				// Credentials are "label:path" encoded as Base64 without line breaks, so "a:b" is
				// sent as "Basic YTpi".
				String combined = login + ":" + pass;
				byte[] encodedBytes = Base64.encode(combined.getBytes(), Base64.NO_WRAP);
				String encoded = new String(encodedBytes);
				connection.setRequestProperty("Proxy-Authorization", "Basic " + encoded);
			}
			if (connection != null) {
				connection.setConnectTimeout(15000);
				connection.connect();
				int fileLength = connection.getContentLength();
				
				InputStream input = new BufferedInputStream(connection.getInputStream());
				
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				// The loop stops at end of stream or on cancellation; in both cases the bytes
				// already written are flushed and the stream is closed.
				while (!isCancelled()) {
					count = input.read(data);
					if (count == -1) break;
					total += count;
					// The percentage is computed in long arithmetic, so total * 100 does not
					// overflow an int; 512 of 2048 bytes gives 25.
					publishProgress((int)(total * 100 / fileLength));
					out.write(data, 0, count);
				}
				out.flush();
				out.close();
				input.close();
			}
		} catch (Exception ex) {
			// a failed download leaves an empty file, which the callback takes as failed
			try {
				out.getChannel().truncate(0);
				out.close();
			} catch (Exception e) {}
		}
		return null;
	}

    @Override
    public void onProgressUpdate(Integer...progress) {
		callback.onProgress(progress[0]);
    }

	@Override
	public void onPostExecute(Void result) {
		// AsyncTask calls this after doInBackground returns, even if the download failed, but not
		// if the task was cancelled.
		callback.onComplete();
	}

}
