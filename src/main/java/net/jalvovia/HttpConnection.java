/*
 * Opens an HTTP or HTTPS URLConnection and exposes it as a StreamConnection. The constructor
 * rebuilds the URL from its parsed parts, re-encoding each query value. It then routes through an
 * HTTP proxy when the route is usable, installs TlsSocketFactory on older Android, and applies
 * headers and timeouts. Finally it either runs a GET and checks the response or prepares a POST.
 * The connection field is shared by the stream methods and close. After close it is null, so both
 * open methods fail with IOException.
 */
package net.jalvovia;

import android.net.Uri;
import android.os.Build;
import android.webkit.URLUtil;

import app.transport.StreamConnection;
import app.session.engine.RequestConfig;
import app.wire.key.ConnectionApi;
import app.wire.stream.RouteInfo;
import app.common.encoding.base.Base64Encoder;
import image.header.StringUtils2;

import com.google.zxing.client.android.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class HttpConnection implements StreamConnection {

	public HttpURLConnection connection = null;


	/**
	 * Request methods: 0 sends a GET and checks the response, 1 and -1 (unspecified) open a POST.
	 */
	public HttpConnection(RequestConfig config, short requestMethod, String surl, RouteInfo routeInfo, Hashtable headers, int readSize, String userAgent, int connectionTimeout, int readTimeout) throws Exception {

		// POST targets are resolved to the URL they redirect to
		if (URLUtil.isHttpUrl(surl) && requestMethod == 1)
			surl = HttpHelper.findRedirectedUrl(surl);

		if (StringUtils2.isBlank(surl)) {
			throw new MalformedURLException("Url is null or empty");
		}

		StringBuffer buf = new StringBuffer();

		// Uri splits the URL; the path stays percent-encoded while getQuery and getFragment return
		// decoded text, which is why query values are encoded again below.
		Uri parts = Uri.parse(surl).buildUpon().build();

		String scheme = parts.getScheme();
		String host = parts.getHost();
		int port = parts.getPort();
		String path = parts.getEncodedPath();
		String query = parts.getQuery();
		String fragment = parts.getFragment();

		if (StringUtils2.isBlank(scheme)) {
			throw new MalformedURLException("Url specifies no protocol: " + surl.toString());
		}
		if (StringUtils2.isBlank(host)) {
			throw new MalformedURLException("Url specifies no host: " + surl.toString());
		}

		buf.append(scheme + "://");
		buf.append(host);
		if (port != -1) {
			buf.append(":" + port);
		}

		if (!StringUtils2.isBlank(path)) {
			buf.append(path);
		}

		if (!StringUtils2.isBlank(query)) {
			buf.append("?");

			// Names are taken in set order and each value of a repeated name becomes its own pair;
			// count puts '&' only between pairs. Names themselves are written without encoding.
			Set<String> params = parts.getQueryParameterNames();
			int count = 0;
			for (Iterator<String> it = params.iterator(); it.hasNext(); ) {
				String param = it.next();
				if (StringUtils2.isBlank(param))
					throw new MalformedURLException("ParameterName of url is empty");

				List<String> values = parts.getQueryParameters(param);
				for (String value : values) {
					String encoded;
					try {
						encoded = URLEncoder.encode(value, "UTF-8");
						// URLEncoder uses form encoding, so a space becomes '+'; here "a b" turns
						// into "a+b" and then "a%20b". A literal '+' was already encoded as %2B
						// and is not touched.
						encoded = encoded.replace("+", "%20");
						if (count == 0) {
							buf.append(param + "=" + encoded);
						} else {
							buf.append("&" + param + "=" + encoded);
						}
						count++;
					} catch (UnsupportedEncodingException e1) {
						throw e1;
					}
				}
			}
		}

		if (!StringUtils2.isBlank(fragment)) {
			buf.append("#" + fragment);
		}
		buf.toString();
		surl = buf.toString();

		URL url = new URL(surl);
		// This setting is static, so it applies to every HttpURLConnection in the process, not
		// just this one.
		HttpURLConnection.setFollowRedirects(true);

		if (routeInfo.isUsable()) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(routeInfo.host, routeInfo.port));
			connection = (HttpURLConnection) url.openConnection(proxy);
		} else {
			connection = (HttpURLConnection) url.openConnection();
		}

		if (connection != null && connection instanceof HttpsURLConnection) {
			// Only on API levels up to KITKAT_WATCH are sockets made by TlsSocketFactory, which
			// narrows protocols and cipher suites.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
				HttpsURLConnection securedConnection = (HttpsURLConnection) connection;
				securedConnection.setSSLSocketFactory(new TlsSocketFactory());
			}
		}

		// Proxy credentials are sent only when a proxy is actually used and a label exists; label
		// and path are joined with a colon and Base64-encoded for the Basic scheme.
		if (routeInfo.isUsable() && routeInfo.hasLabel()) {
			String authString = routeInfo.label + ":" + routeInfo.path;
			byte[] authEncBytes = Base64Encoder.encode(authString.getBytes());
			String authStringEnc = new String(authEncBytes);
			connection.setRequestProperty("Proxy-Authorization", "Basic " + authStringEnc);
		}


		if (!StringUtils2.isBlank(userAgent)) {
			// The given agent is appended to the connection's current User-Agent value, separated
			// by a comma.
			String userAgentSystem = connection.getRequestProperty("User-Agent");
			connection.setRequestProperty("User-Agent", userAgentSystem + ", " + userAgent);
		}

		// Headers are applied after User-Agent, so a "User-Agent" entry here replaces the combined
		// value. Keys and values must be Strings because of the casts.
		if (headers != null) {
			for (Enumeration e = headers.keys(); e.hasMoreElements(); ) {
				String key = (String) e.nextElement();
				String value = (String) headers.get(key);
				connection.setRequestProperty(key, value);
			}
		}

		connection.setConnectTimeout(connectionTimeout);
		connection.setReadTimeout(readTimeout);
		connection.setDoInput(true);

		switch (requestMethod) {

			case 0:

				connection.setRequestMethod("GET");

				// Reading the response code sends the request and waits for the headers, so a GET
				// is already performed when the constructor returns.
				int response = connection.getResponseCode();

				boolean allowedResponse = false;

				for (int allowed : ConnectionApi.allowedResponseCodes) {
					if (allowed == response) {
						allowedResponse = true;
						break;
					}
				}

				if (!allowedResponse) {
					// Builds a message such as "404-Not Found". The connection is disconnected
					// before throwing because the caller never receives an object it could close.
					String message = response + "-" + connection.getResponseMessage();
					connection.disconnect();
					throw new HttpResponseException(message);
				}

				// getContentLength is -1 when the server gives no length, and then no limit is
				// checked here. With readSize 1024 and a length of 2048 the request is rejected.
				int length = connection.getContentLength();

				if (length != -1 && length > readSize) {
					connection.disconnect();
					throw new HttpResponseException("The content length exceeds the read size limit of " + readSize + " bytes.");
				}

				break;

			case -1:
			case 1:

				// setDoOutput must come before connect; the body is written afterwards through
				// openOutputStream.
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.connect();

				break;

			default:
				throw new IllegalArgumentException("Request method was not recognized: " + requestMethod);
		}

	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		if (connection == null) throw new IOException("could not return InputStream for HTTP Connection");
		return connection.getOutputStream();
	}

	@Override
	public InputStream openInputStream() throws IOException {
		try {
			// For an error status getInputStream throws, and the catch below adds code, message
			// and error body to that exception.
			return connection.getInputStream();
		} catch (IOException e) {

			throw new IOException(
					e.getMessage()
							+ ", ResponseCode=" + readResponseCode()
							+ ", ResponseMessage=" + readResponseMessage()
							+ ", ErrorStream=" + readErrorStream()
					, e);

		} catch (Exception e) {
			// Also reached after close, when the null connection causes a NullPointerException.
			throw new IOException("Could not return InputStream for HTTP Connection");
		}
	}

	/**
	 * Used only to enrich error messages, so any failure yields -1 instead of an exception.
	 */
	private short readResponseCode() {
		try {
			return ((short) connection.getResponseCode());
		} catch (Exception ignored) {
		}
		return -1;
	}

	private String readResponseMessage() {
		try {
			return (connection.getResponseMessage());
		} catch (Exception ignored) {
		}
		return null;
	}

	/**
	 * Reads the whole error body in chunks and decodes it as UTF-8; returns null when there is no
	 * error stream or reading fails.
	 */
	public String readErrorStream() {
		try {
			InputStream inputstream = connection.getErrorStream();
			if (inputstream != null) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] data = new byte[8096];
				int count = -1;

				while ((count = inputstream.read(data, 0, 8096)) != -1)
					buffer.write(data, 0, count);

				return new String(buffer.toByteArray(), "UTF-8");
			}
		} catch (Exception ignored) {
		}
		return null;
	}

	@Override
	public void close() throws IOException {
		// A second call does nothing; the finally block clears the field even when disconnect
		// throws.
		if (connection != null) {
			try {
				connection.disconnect();
			} catch (Exception e) {
				throw new IOException("Could not close HTTP connection");
			} finally {
				connection = null;
			}
		}
	}
}
