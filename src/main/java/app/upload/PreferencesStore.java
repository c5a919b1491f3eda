package app.upload;

import android.content.SharedPreferences;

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
}
