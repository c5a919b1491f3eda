package app.connect;

import app.camera3.ClientProxy;
import app.cache.store.Constants;
import app.data.sqlite.StorageDatabase;
import app.database.DatabaseContextWrapper;
import app.files.FileUtils;
import app.session.engine.RequestConfig;
import app.storage.codec.Codec;
import app.storage.events.Listener;
import app.wire.join.Loader;
import image.header.StringUtils2;

import java.io.File;

public class StorageHandler implements Loader {
	public final DatabaseContextWrapper database;
	public final RequestConfig requestConfig;
	public final Codec codec;
	public final Listener listener;
	
	public StorageHandler(DatabaseContextWrapper database, RequestConfig requestConfig, Codec codec, Listener listener) {
		this.database = database;
		this.requestConfig = requestConfig;
		this.codec = codec;
		this.listener = listener;
	}
	
	@Override
	public void deleteFile(Object fileObject) {
		File file = (File) fileObject;
		if((file != null) && file.isFile()) {
			try { 
				FileUtils.deleteFile(file);
			} 
			catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
	}
	@Override
	public Constants createDatabase(short dbVersion) {
		Constants database = null;
		switch(dbVersion) {
		case 14: 
			database = new app.storage.document.SqliteDataStore(this.database, requestConfig, codec, null, null);
			break;
		case 15:
			database = new app.storage.SqliteDataStore(this.database, requestConfig, codec, null, null);
			break;
		case 16:
			database = new StorageDatabase(this.database, requestConfig, codec, null, null, ClientProxy.getInstance().activity);
			break;
		}
		return database;
	}
	
	@Override
	public short getVersion(short lowestSupportedVersion) {
		File dbDir = database.getFilesDir();
		if((dbDir != null) && dbDir.exists() && dbDir.isDirectory()) {
			File[] files = dbDir.listFiles();
			for(File f: files) {
				if(StringUtils2.equalsSafe(f.getName(), "dataTS.db")) {
					return -1;
				}
			}
			// No "dataTS.db" found, look for versioned content
			for(File f: files) {
				String name = f.getName();
				if(name.endsWith("TS.db") && name.contains("_V")) {
					try {
						// Takes the text from index 6 up to "TS.db", so "data_V15TS.db" yields 15.
						// The first match in listing order wins, and a parse failure becomes
						// IllegalStateException.
						return Short.valueOf(name.substring(6, name.indexOf("TS.db")));
					} catch(Exception ex) {
						throw new IllegalStateException("Error on parsing DB file version: " + ex);
					}	
				}
			}
		}
		return 16;
	}
}
