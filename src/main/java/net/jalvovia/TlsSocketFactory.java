/*
 * Wraps the default TLS context's SSLSocketFactory so every socket it creates has its protocols
 * and cipher suites narrowed. Each createSocket overload delegates and then passes the result
 * through configureSocket. configureSocket builds its lists by filtering what the socket supports.
 * The cipher suite getters still report the delegate's unfiltered lists.
 */
package net.jalvovia;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

	public SSLSocketFactory delegate;

	public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext context = SSLContext.getInstance("TLS");
		// Null arguments make the context use the platform's default key managers, trust managers
		// and random source.
		context.init(null, null, null);
		delegate = context.getSocketFactory();
	}

	/**
	 * Enables every TLS protocol and every cipher suite the socket supports,
	 * except SSL protocols and anonymous, null, export, DES, RC4 and MD5 cipher suites.
	 */
	public final Socket configureSocket(Socket socket) {
		// Sockets that are not SSLSockets are returned unchanged.
		if (socket != null && socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;

			// Starting from the supported rather than the enabled lists means protocols and suites
			// that are supported but off by default become enabled, unless filtered out.
			String[] supportedProtocols = filterProtocols(sslSocket.getSupportedProtocols());
			String[] supportedCipheSuites = filterCipherSuites(sslSocket.getSupportedCipherSuites());

			SSLParameters paramters = sslSocket.getSSLParameters();
			paramters.setProtocols(supportedProtocols);
			paramters.setCipherSuites(supportedCipheSuites);

			sslSocket.setSSLParameters(paramters);
		}
		return socket;
	}

	private static String[] filterProtocols(String[] protocols) {
		List<String> result = new ArrayList<String>();
		for (String protocol : protocols) {
			// Case-insensitive prefix check: "SSLv3" and "SSLv2Hello" are dropped, while "TLSv1.2"
			// is kept.
			if (!protocol.toUpperCase().startsWith("SSL")) {
				result.add(protocol);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	private static String[] filterCipherSuites(String[] suites) {
		List<String> result = new ArrayList<String>();
		for (String suite : suites) {
			String name = suite.toUpperCase();
			// Substring checks on the upper-cased name. For example, "SSL_RSA_WITH_RC4_128_MD5" is
			// dropped for _RC4_ and _MD5, while "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256" is kept.
			if (name.contains("_ANON_") || name.contains("_NULL_") || name.endsWith("_NULL")
					|| name.contains("EXPORT") || name.contains("_DES_") || name.contains("_DES40_")
					|| name.contains("_RC4_") || name.endsWith("_MD5")) {
				continue;
			}
			result.add(suite);
		}
		return result.toArray(new String[result.size()]);
	}

	@Override
	public Socket createSocket() throws IOException {
		// Even an unconnected socket is configured, so it keeps the narrowed settings when it is
		// connected later.
		return configureSocket(delegate.createSocket());
	}

	@Override
	public String[] getDefaultCipherSuites() {
		// Returns the delegate's defaults, which may differ from what configureSocket actually
		// enables.
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return configureSocket(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return configureSocket(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
		return configureSocket(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return configureSocket(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return configureSocket(delegate.createSocket(address, port, localAddress, localPort));
	}
}
