package app.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Source of input and output streams for one connection. close() ends it.
 */
public interface StreamConnection
{
    /**
     * Opens and returns an output stream for the connection.
     *
     * @return the out put stream to write out.
     *
     * @throws IOException if no stream can be obtained
     */
    public OutputStream openOutputStream() throws IOException;

    /**
     * Opens and returns an input stream for the connection.
     *
     * @return the in put stream to read from.
     *
     * @throws IOException if no stream can be obtained
     */
    public InputStream openInputStream() throws IOException;

    public void close() throws IOException;
}
