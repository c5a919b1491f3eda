package app.wire.key;

import app.wire.stream.RouteInfo;
import java.util.Hashtable;

/**
 * Peripheral connections that a script opens, reads, writes and closes by connection id.
 */
public interface ConnectionApi {
    /**
     * HTTP status codes that a GET request accepts as success.
     */
    int[] allowedResponseCodes = {200, 201, 202, 203, 204, 205, 206};

    int available2(short connID) throws Exception;

    void close2(short connID);

    void open(short moduleID, short requestMethod, String requestURL, short connectionID, RouteInfo route, Hashtable header, Hashtable params, int connTimeoutMs, String proxyURL, int keepAlive, int blockSize) throws Exception;

    Hashtable discover(short protocol, String discoveryString, Hashtable discoveryParams) throws Exception;

    byte[] readBinary(short connectionID, byte[] buffer, int sizeLimit) throws Exception;

    byte[] readText(short connectionID, int sizeLimit) throws Exception;

    String readTextLine(short connectionID, String charEncoding) throws Exception;

    void writeBinary(short connectionID, byte[] data) throws Exception;
}
