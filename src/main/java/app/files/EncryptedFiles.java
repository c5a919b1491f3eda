package app.files;

import android.content.Context;
import android.os.Build;

import app.crypto.CryptoProvider;
import app.crypto.CryptoSettings;
import app.crypto.KeyHolder;
import app.crypto.android.AndroidCryptoBackend;
import app.crypto.keys.KeyStorageImpl;
import app.crypto.stream.DecryptingInputStream;
import app.crypto.stream.EncryptingOutputStream;

import com.facebook.crypto.cipher.NativeGCMCipher;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EncryptedFiles {

	public static byte[] buffer = new byte[4096]; // buffer passed to the encrypting stream
	
	// singleton instance
	public static CryptoProvider crypto;
	public static KeyHolder key;

	public static void decryptFile(Context c, File fi, File fo, boolean remove_eidx) throws Exception {
		initCrypto(c);
		FileInputStream fis = new FileInputStream(fi);
		CryptoSettings settings = crypto.settings;

		// header: version byte, cipher id byte, then the IV
		byte version = (byte) fis.read();
		byte cipherId = (byte) fis.read();
		if (version != 1) {
			throw new IOException("Unexpected crypto version " + version);
		}
		if (cipherId != settings.format.cipherId) {
			throw new IOException("Unexpected cipher ID " + cipherId);
		}
		byte[] iv = new byte[settings.format.ivLength];
		new DataInputStream(fis).readFully(iv);

		NativeGCMCipher gcm = new NativeGCMCipher(settings.nativeLibrary);
		gcm.decryptInit(settings.keyChain.getCipherKey(), iv);
		settings.updateAad(gcm, version, cipherId, key.bytes);

		DecryptingInputStream dis = new DecryptingInputStream(fis, gcm, settings.format.bufferSize);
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
		CryptoSettings settings = crypto.settings;

		// header: version byte, cipher id byte, then the IV
		fos.write(1);
		fos.write(settings.format.cipherId);
		byte[] iv = settings.keyChain.newIv();
		NativeGCMCipher gcm = new NativeGCMCipher(settings.nativeLibrary);
		gcm.encryptInit(settings.keyChain.getCipherKey(), iv);
		fos.write(iv);
		settings.updateAad(gcm, (byte) 1, settings.format.cipherId, key.bytes);

		EncryptingOutputStream eos = new EncryptingOutputStream(fos, gcm, buffer, settings.format.bufferSize);

		InputStream fis = new FileInputStream(fi);

		byte[] abuf = new byte[0x2000];
		int r;
		while ((r = fis.read(abuf)) != -1) {
			eos.write(abuf, 0, r);
		}

		fis.close();
		eos.close();
		fos.close();
		
		if (remove_dupl) {
			fi.delete();
		}

	}

	public static void initCrypto(Context c) throws Exception {
		if (crypto == null) {
			crypto = new CryptoProvider(new AndroidCryptoBackend(c), new KeyStorageImpl());
		}
		if (key == null) {
			String pass = "dulcet versus simony " + Build.SERIAL;
			key = new KeyHolder(pass);
		}
		boolean initialized;
		try {
			((KeyStorageImpl) crypto.keyStorage).ensureAvailable();
			initialized = true;
		} catch (Throwable e) {
			initialized = false;
		}
		if (!initialized) {
			throw new Exception("Initialization of Conceal Crypto Lib failed.");
		}
	}

}
