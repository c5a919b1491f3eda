/*
 * Encrypts and decrypts whole files with the Conceal library, streaming through 8 KiB chunks and
 * optionally deleting the source afterwards. Both operations call initCrypto first. It creates the
 * static Crypto and Entity on first use and throws if the native library reports itself
 * unavailable. The static buffer and both crypto objects are shared by every call.
 */
package app.files;

import android.content.Context;
import android.os.Build;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EncryptedFiles {

	public static byte[] buffer = new byte[4096]; // buffer passed to the encrypting stream
	
	// singleton instance
	public static Crypto crypto;
	public static Entity key;

	/**
	 * The source file is deleted only after every stream has closed without an exception, so a
	 * failed decrypt leaves it in place.
	 */
	public static void decryptFile(Context c, File fi, File fo, boolean remove_eidx) throws Exception {
		initCrypto(c);
		FileInputStream fis = new FileInputStream(fi);

		// header: version byte, cipher id byte, then the IV (read and checked by Conceal)
		InputStream dis = crypto.getCipherInputStream(fis, key);
		OutputStream fos = new BufferedOutputStream(new FileOutputStream(fo));

		byte[] abuf = new byte[0x2000];
		int r;
		while ((r = dis.read(abuf)) != -1) {
			fos.write(abuf, 0, r);
		}

		dis.close();
		fos.close();
		fis.close();

		if (remove_eidx) {
			fi.delete();
		}
		
	}

	public static void encryptFile(Context c, File fi, File fo, boolean remove_dupl) throws Exception {
		initCrypto(c);
		OutputStream fos = new BufferedOutputStream(new FileOutputStream(fo));

		// header: version byte, cipher id byte, then the IV (written by Conceal)
		OutputStream eos = crypto.getCipherOutputStream(fos, key, buffer);

		InputStream fis = new FileInputStream(fi);

		byte[] abuf = new byte[0x2000];
		int r;
		while ((r = fis.read(abuf)) != -1) {
			eos.write(abuf, 0, r);
		}

		fis.close();
		// The cipher stream is closed before fos so it can finish writing its final bytes into fos
		// before fos is closed.
		eos.close();
		fos.close();
		
		if (remove_dupl) {
			fi.delete();
		}

	}

	public static void initCrypto(Context c) throws Exception {
		if (crypto == null) {
			crypto = new Crypto(new SharedPrefsBackedKeyChain(c), new SystemNativeCryptoLibrary());
		}
		if (key == null) {
			String pass = "dulcet versus simony " + Build.SERIAL;
			key = new Entity(pass);
		}
		boolean initialized;
		// Throwable is caught so that errors from the availability check, not only exceptions,
		// become the single Exception thrown below.
		try {
			initialized = crypto.isAvailable();
		} catch (Throwable e) {
			initialized = false;
		}
		if (!initialized) {
			throw new Exception("Initialization of Conceal Crypto Lib failed.");
		}
	}

}
