/*
 * Shows survey items as a tappable list in a modal dialog and hands the tapped item to a screen.
 * Locked items become plain item views, and all others become action menu views tagged with their
 * item. A tap reads that tag, dismisses the dialog and forwards the item. Key-up events go to an
 * optional key handler before the default handling.
 */
package app.ui.dialog;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenlaro.client.android.muve.street.app.R;

import app.layout.style.Metrics;
import app.layout.style.Settings2;
import app.synevel.screen.SynevelScreen;
import app.ui.actionmenu.ActionMenuItemView;
import app.ui.form.group.KeyHandler;
import app.ui.form.group.Selectable;
import app.wire.survey.SurveyItem;
import image.header.view.ViewFactory;

/**
 * Modal selection dialog.
 */
public class ItemListDialog extends ListViewDialog {

  public final KeyHandler keyHandler;
  public final Selectable selectionListener;

  /**
   * Creates modal selection dialog.
   */
  public ItemListDialog(SurveyItem[] surveyItems, KeyHandler keyHandler, Selectable selectionListener,
                        int color, Metrics metrics, boolean light, Settings2 defaultSettings) {
    super(metrics, light, defaultSettings);
    this.keyHandler = keyHandler;
    this.selectionListener = selectionListener;
    // Colour array given to each action menu view: transparent first, then the caller's colour
    // twice.
    int[] colors = new int[] {android.R.color.transparent, color, color};
    for (int i = 0; i < surveyItems.length; i++) {
      SurveyItem item = surveyItems[i];
      // Locked views get no tag, so taps on them reach onClick with a null tag and are ignored.
      if (item.locked) {
        LinearLayout itemView = ViewFactory.createItemView(getContext(), item, 0);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
        addItemView(itemView);
      } else {
        ActionMenuItemView actionMenuItemView = new ActionMenuItemView(getContext(), colors, item, 2);
        actionMenuItemView.setTag(item);
        addItemView(actionMenuItemView);
      }
    }
    // The shared layout's list header is detached from its parent, so only the item rows are
    // shown.
    LinearLayout header = rootView.findViewById(R.id.ListViewDialogHeader);
    ((ViewGroup)header.getParent()).removeView(header);
  }

  @Override
  public void onClick(View v) {
    SurveyItem response = (SurveyItem) v.getTag();
    // Only tagged rows respond; spacers and locked rows fall through without dismissing.
    if (response != null) {
      v.requestFocusFromTouch();
      // The dialog is dismissed before the response is handled. selectionListener must be a
      // SynevelScreen or the cast fails.
      dismiss();
      SynevelScreen screen = (SynevelScreen) selectionListener;
      screen.handleResponse(response);
    }
  }

  /**
   * Android callback for key events.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // When a key handler is given, its result replaces the default key-up handling and super is
    // not called.
    if (keyHandler != null) {
      return keyHandler.handleKey(keyCode, event);
    }
    return super.onKeyUp(keyCode, event);
  }

  /**
   * Android callback for dialog start.
   */
  @Override
  public void onStart() {
    super.onStart();
  }
}
