package app.wire.stream;

import java.io.DataInput;
import java.util.Hashtable;

import app.masterdata.SyncManager;
import sync.qos.monitor.SyncQoSController;

/**
 * The HTTP connection that a sync posts through (implemented by app.connect.HttpConnection).
 */
public interface Sink {

	void configure(int writeBufSize, int readBufSize, RouteInfo routeInfo, Hashtable cookies, boolean isChunked, SyncQoSController qos, SyncManager caller);

	void reset();

	void disconnect();

	void close();

	String getLastError();

	DataInput post(String url, byte[] data, int connectTimeout, int readTimeout, RouteInfo routeInfo, Hashtable cookies, boolean isModificationRequest, SyncQoSController qos, SyncManager caller) throws Exception;
}
