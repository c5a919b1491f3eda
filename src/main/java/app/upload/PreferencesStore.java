package app.upload;

import android.content.SharedPreferences;

import java.net.MalformedURLException;
import java.net.URL;

import io.tus.java.client.TusURLStore;

/**
 * Implements the tus URL store on top of the given SharedPreferences.
 */
public class PreferencesStore implements TusURLStore {
  public SharedPreferences preferences;

  /**
   * Initializes a new PreferencesStore.
   *
   * @param p SharedPreferences
   */
  public PreferencesStore(final SharedPreferences p) {
    this.preferences = p;
  }

  /** Keeps the upload URL under the file's fingerprint. */
  public void set(String fingerprint, URL url) {
    preferences.edit().putString(fingerprint, url.toString()).apply();
  }

  /** The upload URL kept under the fingerprint, or null when none is kept or it is malformed. */
  public URL get(String fingerprint) {
    String value = preferences.getString(fingerprint, null);
    if (value == null) {
      return null;
    }
    try {
      return new URL(value);
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public void remove(String fingerprint) {
    preferences.edit().remove(fingerprint).apply();
  }
}
