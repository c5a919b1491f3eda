/*
 * Sends a byte body as an HTTP POST, optionally through an HTTP proxy with Basic proxy
 * credentials, and returns the response body as a DataInput, wrapped in CountingInput when a QoS
 * controller is given. The open connection and response stream are kept in fields so close() or
 * disconnect() can release them later. post() calls close() first, so each new request drops the
 * previous one. On failure it reports an event code to the caller, stores the text in errorMessage
 * for getLastError(), and rethrows.
 */
package app.connect;

import android.content.Context;

import app.masterdata.SyncManager;
import android.util.Base64;
import app.wire.stream.CountingInput;
import app.wire.stream.RouteInfo;
import app.wire.stream.Sink;
import sync.qos.monitor.SyncQoSController;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;

public class HttpConnection implements Sink {

	/**
	 * Set by post() and cleared by disconnect() and close().
	 */
	public HttpURLConnection connection = null;
	public InputStream inputStream = null;
	public String errorMessage = null;

	public HttpConnection(Context context) {
		// No-op
	}

	@Override
	public void configure(int writeBufSize, int readBufSize, RouteInfo routeInfo, Hashtable cookies, boolean isChunked, SyncQoSController qos, SyncManager caller) {
		// Not used
	}

	@Override
	public void reset() {
		// Not used
	}

	@Override
	public void disconnect() {
		// Disconnect associated HSC and set it to null
		if(connection != null) {
			// Errors while disconnecting are swallowed so the field is still cleared.
			try { connection.disconnect(); } catch(Exception ex) {}
			connection = null;
		}
	}

	@Override
	public void close() {
		// Close input stream first and then disconnect HSC
		if(inputStream != null) {
			try { inputStream.close(); } catch(Exception e) {}
			inputStream = null;
		}
		if(connection != null) {
			try { connection.disconnect(); } catch(Exception e) {}
			connection = null;
		}
		// Because post() starts with close(), getLastError() only ever reflects the most recent
		// request.
		errorMessage = null;
	}

	@Override
	public String getLastError() {
		return this.errorMessage;
	}

	@Override
	public DataInput post(String url, byte[] data, int connectTimeout, int readTimeout, RouteInfo routeInfo, Hashtable cookies, boolean isModificationRequest, SyncQoSController qos, SyncManager caller) throws Exception {
		OutputStream outputStream = null;
		Exception currEx = null;
		// An HTTP error status makes the failure event 3 (HTTP error) instead of 2 (network failure)
		int httpStatus = 0;
		close();
		URL url2;		
		// A malformed URL reports event 1 and fails before any connection is opened.
		try { url2 = new URL(url); } catch (MalformedURLException  e) { if(caller != null) caller.handleAction(1); errorMessage = e.toString(); throw e; }
		try {
			 // This is a process-wide system property, so it turns off keep-alive for every
			 // HttpURLConnection, not only this one.
			 System.setProperty("http.keepAlive", "false");
			 Proxy proxy = null;
			 // routeInfo must not be null; a proxy is built only when the route is usable.
			 if (routeInfo.isUsable()) {
			     proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(routeInfo.host, routeInfo.port));
			 }
			 HttpURLConnection.setFollowRedirects(true);
			 if (routeInfo.isUsable() && proxy != null) {
			 	connection = (HttpURLConnection) url2.openConnection(proxy);					
			 } else {
			 	connection = (HttpURLConnection) url2.openConnection();
			 }
			 
			 if (routeInfo.hasLabel() && proxy != null) {
			    // Credentials are label and path joined by a colon, Base64 encoded without line
			    // breaks as HTTP Basic expects. They are sent only when a proxy is in use.
			    String encoded = new String(Base64.encode((routeInfo.label + ":" + routeInfo.path).getBytes(), Base64.NO_WRAP));  
			    connection.setRequestProperty("Proxy-Authorization", "Basic " + encoded);
			 }
			 
    		connection.setConnectTimeout(connectTimeout);
    		connection.setReadTimeout(readTimeout);
    		
    		connection.setRequestMethod("POST");
    		connection.setDoOutput(true);
    		connection.setDoInput(true);
    		
    		// Send the body in chunks of 4096 bytes
    		connection.setChunkedStreamingMode(4096);
    		
    		// Fire connect before calling getOutputStream
    		if(caller != null) caller.handleAction(10);
   			outputStream = connection.getOutputStream();
   			try {
				// Fire connected event
	    		if(caller != null) caller.handleAction(11);
	    		
	    		// Example with 10000 bytes: offsets 0 and 4096 write full 4096-byte chunks, each
	    		// flushed. Offset 8192 writes the last 1808 bytes in the else branch. The upload
	    		// monitor counts 10000 in all. A body of exactly 4096 bytes goes to the else
	    		// branch unflushed, and an empty body writes nothing.
	    		for (int offset = 0, len = data.length; offset < len; offset += 4096) {
	    			if (len - offset > 4096) {
	        			outputStream.write(Arrays.copyOfRange(data, offset, offset + 4096));
	        			if (qos != null && qos.uploadEnabled) qos.uploadMonitor.addBytes(4096);
	        			outputStream.flush();
	    			} else {
	        			outputStream.write(Arrays.copyOfRange(data, offset, len));
	        			if (qos != null && qos.uploadEnabled) qos.uploadMonitor.addBytes(len - offset);
	    			}
	    		}	
   			} finally {
   				// Closing the stream finishes the chunked body even if a write failed.
   				outputStream.close();
   			}
				    		
    		// Fire written event
    		if(caller != null) caller.handleAction(12);
    		
    		// Return input
			httpStatus = connection.getResponseCode();
			// The status is read first because getInputStream() throws for error statuses.
			// httpStatus is then already set when the IOException handler picks event 3.
			inputStream = connection.getInputStream();
			if (qos != null) {
				return new CountingInput(new DataInputStream(inputStream), qos);
			} else {
				return new DataInputStream(inputStream);
			}
		} catch(IOException e) { if(caller != null) caller.handleAction(httpStatus >= 400 ? 3 : 2); errorMessage = e.toString(); throw e; }
		catch(Exception e) { currEx = e; }
        
        // Reached only for non-IO failures, which report event 1; IO failures report event 2 (3
        // with an HTTP error status) above.
        if(caller != null) caller.handleAction(1);
		// currEx is non-null here, since only the generic catch falls through to this point.
		errorMessage = currEx.toString();
        throw currEx;
	}
}
