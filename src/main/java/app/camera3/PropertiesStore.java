/*
 * Reads app settings from properties files and writes single settings back. The constructor loads
 * a bundled resource, then an optional external file whose values override it, into one Properties
 * map that getProperty reads. saveSetting bypasses that map: it rereads settings.properties in the
 * external files directory, adds one key, rewrites the whole file and reports any error as a
 * returned message. propertiesPath is static and set during loading, so deleteProperties acts only
 * after some instance has loaded.
 */
package app.camera3;

import android.content.Context;
import android.util.Log;

import image.header.StringUtils2;
import app.session.engine.RequestConfig;
import app.session.engine.Resolver;
import app.files.FileUtils;
import app.files.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesStore implements Resolver {
	
	public static final String TAG = "f";

    public final RequestConfig owner;

	public final Context context;
	
	public final Properties properties;
	
	public static String propertiesPath;
	
	public PropertiesStore(RequestConfig controller, Context context){
		owner = controller;
		this.context = context;
		properties = new Properties();
		loadProperties();
	}
	
	/**
	 * Stores a value in the settings.properties file.
	 * 
	 * @param key the property key
	 * @param pValue the property value
	 * @return an error message, or null
	 */
	public static String saveSetting(String key, String pValue){
		// A blank key is ignored silently, and null is returned just as on success.
		if (StringUtils2.isBlank(key)) {
			return null;
		}
		try {
			File sdDir = StorageUtil.getExternalFilesDir(ClientProxy.getInstance().activity);
			File file = new File(sdDir, "settings.properties");
			// Creating an empty file first lets the load below succeed on first use.
			if (!file.exists()) {
				file.createNewFile();
			}
			Properties prop = new Properties();
			InputStream is = new FileInputStream(file);
			try {
				prop.load(is);
			} catch (Exception e) {
				return e.getMessage();
			} finally {
				try {
					is.close();
				} catch (Exception e) {
					return e.getMessage();
				}
			}
			// The file is loaded fully before being reopened for writing, because FileOutputStream
			// truncates it; this keeps the keys already stored.
			FileOutputStream os = new FileOutputStream(file);
			try{
				// put replaces any earlier value of the same key; store still writes a comment
				// line and a timestamp line before the entries.
				prop.put(key, pValue);
				prop.store(os, "");
				os.flush();
			}catch(Exception ioException){
				return ioException.getMessage();
			}finally{
				try {
					os.close();
				} catch (Exception e) {
					return e.getMessage();
				}
			}
		} catch (Exception e) {
			// Errors from resolving the directory or opening streams also end as a returned
			// message, never a thrown exception.
			return e.getMessage();
		}
		return null;
	}
	
	public final void loadProperties(){
		InputStream is = null;
		try {
			is = openResource("properties.properties");
			// If the bundled resource is missing, openResource throws, the external file is never
			// read and the failure is only logged.
			properties.load(is);
			
			// values from the external properties file, if present, override the bundled ones
			InputStream fileStream = null;
			try {
				// The path is recorded before opening, so deleteProperties can use it even when
				// the file does not exist.
				propertiesPath = StorageUtil.getExternalFilesDir(context)+File.separator+"properties.properties";
				fileStream = new FileInputStream(new File(propertiesPath));
				properties.load(fileStream);
			} catch (Exception ioException) {
				// the external properties file is optional
			}finally{
				if(fileStream!=null)
					try {
						fileStream.close();
					} catch (IOException e1) {}
			}
		} catch (Exception e) {
			StackTraceElement[] sTrace = e.getStackTrace();
			Log.e("clientlog", e.toString());
			for(int count=0;count<sTrace.length;count++)
				Log.e("clientlog", sTrace[count] + "");
		} finally {
			if(is!=null)
				try {
					is.close();
				} catch (IOException e) {}
		}
	}
	
	/**
	 * Deletes the external properties file, if its path is known.
	 * 
	 * @throws Exception
	 */
	public void deleteProperties() throws Exception{
		if(propertiesPath!=null)
			FileUtils.deleteFile(new File(propertiesPath));
	}
	
	public final InputStream openResource(String resName) throws IOException {
		// Looked up through the class loader under res/raw/, not through Android resources; a null
		// stream becomes FileNotFoundException so callers see a single failure path.
		InputStream resStream = PropertiesStore.class.getClassLoader().getResourceAsStream("res/raw/" + resName);
		if (resStream == null)throw new FileNotFoundException(resName);
		return resStream;
	}
	
	/**
	 * Returns pDefault for a null key or for a key found in neither loaded file.
	 */
	public String getProperty(String key, final String pDefault) {
		if (key == null) {
			return pDefault;
		}else{
			String res = properties.getProperty(key);
			if (res == null) {
				return pDefault;
			} else {
				return res;
			}
		}
	}
}
