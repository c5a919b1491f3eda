/*
 * Compresses and restores whole byte arrays in memory with the zlib-wrapped DEFLATE format of
 * java.util.zip, turning any failure into a RuntimeException.
 */
package app.connect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import app.storage.codec.Codec;

public class DeflateCodec implements Codec
{
    @Override
    public byte[] decode( byte[] data )
    {
        try
        {
            InputStream inflator = new InflaterInputStream( new ByteArrayInputStream( data ) );
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[ 8192 ];
            int readCount;
            // Reads in 8192-byte chunks until the inflater reports -1, so output of any size is
            // collected. Corrupt input raises a ZipException, which is wrapped below.
            while ((readCount = inflator.read( buf, 0, buf.length )) != -1 )
            {
                out.write( buf, 0, readCount );
            }
            return out.toByteArray();
        }
        catch ( Exception e )
        {
            throw new RuntimeException( "Error in CompressionSPIDeflate", e );
        }
    }

    @Override
    public byte[] encode( byte[] data )
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream( out );
            deflater.write( data );
            // close finishes the deflate stream and writes its remaining bytes. Reading out before
            // this point would give truncated data.
            deflater.close();

            return out.toByteArray();
        }
        catch ( Exception e )
        {
            throw new RuntimeException( "Error in CompressionSPIDeflate", e );
        }
    }

    @Override
    public int getVersion()
    {
        return 3;
    }
}
