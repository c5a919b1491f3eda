/*
 * Checks for files, extracts zip archives and writes text files on device storage, using the
 * Context given at construction as its only state. unzip checks the archive path and the
 * destination. An archive whose name ends in ".enc" is first decrypted through EncryptedFiles into
 * a temporary file beside it. Each entry is then streamed into the destination, and an entry whose
 * canonical path falls outside it is rejected. The temporary file is deleted whether extraction
 * succeeds or fails. getDataDirectoryPath maps the app's external files directory onto the
 * secondary storage volume, and writeText replaces a file's contents with a string.
 */
package app.connect;

import android.content.Context;

import app.files.EncryptedFiles;
import app.files.StorageUtil;
import image.header.StringUtils2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ArchiveFileStore
{
	public final Context context;

	public ArchiveFileStore( Context context )
	{
		this.context = context;
	}

	public boolean fileExists( String filePath ) throws Exception
	{
		File file = new File( filePath );
		return file.exists();
		
	}

	/**
	 * Keeps the external files path from "Android/data/" onward and moves it onto the secondary
	 * storage root. For example, /storage/emulated/0/Android/data/x/files with the root
	 * /storage/sd gives /storage/sd/Android/data/x/files. A plain Exception is thrown if that
	 * directory does not exist.
	 */
	public String getDataDirectoryPath() throws Exception
	{
		String extDirPath = StorageUtil.getExternalFilesDir( context ).getAbsolutePath();
		int scndStorageAppPathIdx = extDirPath.indexOf( StringUtils2.newBuilder( "Android" ).append(
				File.separator).append( "data" ).append( File.separator ).toString() );
		// indexOf returns -1 when the segment is absent, and substring(-1) then throws
		// StringIndexOutOfBoundsException.
		extDirPath = extDirPath.substring( scndStorageAppPathIdx );
		File newExtDirPath = new File( StorageUtil.findSecondaryStorage(context) +
				File.separator + extDirPath );
		newExtDirPath.getAbsolutePath();
		newExtDirPath.exists();
		
		if ( !newExtDirPath.exists() )
		{
			throw new Exception();
		}
		
		return newExtDirPath.getAbsolutePath();	
	}

	/**
	 * Entries overwrite same-named files in the destination. The caller gets an Exception for a
	 * missing archive, a blank or non-directory destination, a failed decryption or an entry that
	 * escapes the destination.
	 */
	public void unzip( String unzipSourcePath, String unzipDestinationFolderPath ) throws Exception
	{
		if ( !fileExists( unzipSourcePath ) )
		{
			throw new Exception( StringUtils2.concat(
					"File at specified archive location (", unzipSourcePath, ") does not exist." ) );
		}
		
		if ( StringUtils2.isBlank( unzipDestinationFolderPath ) )
		{
			throw new Exception( "Destination filepath string is empty, must point to a valid directory." );
		}
		
		// A missing destination is created with all its parents. An existing path that is a plain
		// file fails the isDirectory check below.
		File destDir = new File( unzipDestinationFolderPath );
		if ( !destDir.exists() )
		{
			if ( !destDir.mkdirs() )
			{
				throw new Exception( StringUtils2.concat(
						"Error on creating destination directory (", unzipDestinationFolderPath, ")" ) );
			}
		}
		if ( !new File( unzipDestinationFolderPath ).isDirectory() )
		{
			throw new Exception( StringUtils2.concat(
					"Destination directory (", unzipDestinationFolderPath, ") is not a valid directory." ) );
		}
		
		final byte[] buffer = new byte[ 1024 ];
		String zipFilePath = unzipSourcePath;
		File tempDecryptFile = null;
		try
		{
			// Only the file-name suffix decides whether the archive is decrypted first.
			if ( unzipSourcePath.endsWith(".enc") ) 
			{
				File origFile = new File(unzipSourcePath);
				// replace removes every ".enc" in the absolute path, so /x/a.zip.enc decrypts to
				// /x/a.zip beside the original.
				File decryptedFile = new File(origFile.getAbsolutePath().replace(".enc", ""));
				EncryptedFiles.decryptFile(context, origFile, decryptedFile, false);
				zipFilePath = decryptedFile.getAbsolutePath();
				tempDecryptFile = decryptedFile;
			}
		}
		catch ( Exception e )
		{
			// A decryption failure is logged and then passed on to the caller.
			StringUtils2.logError( e, StringUtils2.newBuilder( "(AndroidFileSPI) Exception in zip decryption = " ), "sdcardd" );
			throw e;
		}
		// entries must stay inside the destination directory
		String destCanonicalPath = destDir.getCanonicalPath();
		// The trailing separator stops a sibling such as /data/out2/f from passing a check against
		// /data/out.
		String destPrefix = destCanonicalPath.endsWith( File.separator )
				? destCanonicalPath : destCanonicalPath + File.separator;
		try
		{
		ZipInputStream zipInStream= new ZipInputStream( new FileInputStream( zipFilePath ) );
		ZipEntry zipEntry = zipInStream.getNextEntry();
		
		while ( zipEntry != null )
		{
			String fileName = zipEntry.getName();

			File newFile = new File( StringUtils2.appendPath(
					StringUtils2.newBuilder( unzipDestinationFolderPath ), File.separator, fileName ) );
			// Canonical resolution collapses ".." segments, so an entry named ../f.txt resolves
			// outside destPrefix and aborts the whole extraction. Entries written before it stay
			// on disk.
			if ( !newFile.getCanonicalPath().startsWith( destPrefix ) )
			{
				zipInStream.close();
				throw new Exception( "Zip entry is outside of the destination directory: " + fileName );
			}
			// Creating the parent first lets a file entry be written even when no directory entry
			// for its folder came earlier in the archive.
			new File( newFile.getParent() ).mkdirs();

			if ( !zipEntry.isDirectory() )
			{
				FileOutputStream fileOutStream = new FileOutputStream(newFile);
				int len;
				
				// read returns -1 at the end of the current entry, so this loop copies one entry
				// and leaves the stream ready for getNextEntry. The same 1024-byte buffer serves
				// every entry.
				while ( ( len = zipInStream.read( buffer ) ) > 0 )
				{
					fileOutStream.write( buffer, 0, len );
				}
				
				fileOutStream.close();				
			}
			else
			{
				newFile.mkdir();
			}
			
			zipEntry = zipInStream.getNextEntry();
		}
		
		zipInStream.closeEntry();
		zipInStream.close();
		}
		finally
		{
		// tempDecryptFile is set only after decryptFile returns, so an archive that was not
		// encrypted is never deleted here.
		if ( tempDecryptFile != null )
		{
			// The decrypted copy is removed once extraction finishes or fails.
			tempDecryptFile.delete();
		}
		}
	}
	
	/**
	 * FileWriter without append replaces any existing contents and uses the platform default
	 * charset. IOExceptions from opening, writing or closing reach the caller.
	 */
	public void writeText( String filePath, String text ) throws Exception
	{
		File file = new File( filePath );
		Writer fileWriter = null;
		BufferedWriter textWriter = null;
		
		try
		{
			fileWriter = new FileWriter( file );
			textWriter = new BufferedWriter( fileWriter );
			textWriter.write( text );
		}
		catch (IOException e)
		{
			throw e;
		}
		finally
		{
			// Closing the BufferedWriter flushes the buffered text. If opening the FileWriter
			// failed, both writers are null and nothing is closed.
			if ( textWriter != null && fileWriter != null )
			{
				try
				{
					textWriter.close();
					fileWriter.close();
				} 
				catch (IOException e)
				{
					throw e;
				}
			}
		}
	}
}
