/*
 * Listens for system UI visibility changes and, whenever the fullscreen flag is cleared, reapplies
 * the hide-navigation and sticky immersive flags to the same view through ViewStyles.
 */
package app.ui.dialog;

import android.view.View;

import app.ui.input.ViewStyles;

/**
 * Restores immersive mode once the status bar becomes visible again.
 */
public final class ImmersiveModeListener implements View.OnSystemUiVisibilityChangeListener {

  public final View view;

  public ImmersiveModeListener(View view) {
    this.view = view;
  }

  @Override
  public void onSystemUiVisibilityChange(int visibility) {
    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
      ViewStyles.setSystemUiFlags(view, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
  }
}
