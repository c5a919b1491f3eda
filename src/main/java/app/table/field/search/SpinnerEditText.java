/*
 * Provides a choice field for search rows. It can replace its text with icons for the first three
 * positions, and it reports the answerId of the picked item to valueChangeListener. On focus gain
 * it tells its SearchFocusListener and hides the soft keyboard. In key mode, Left and Right go to
 * the superclass while another choice lies in that direction and the dropdown is absent or
 * showing; otherwise they move focus to the neighbouring view, as Down does.
 */
package app.table.field.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Theme;
import app.synevel.screen.Callback;
import app.ui.field.ChoiceField;
import app.ui.form.group.ItemClickListener;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.wire.survey.ClientAnswer;
import image.header.view.ViewFactory;

public class SpinnerEditText extends ChoiceField {

  public final boolean hasIcons;
  public final Drawable firstIcon;
  public final Drawable secondIcon;
  public final Drawable neutralIcon;

  public ItemClickListener valueChangeListener;

  public SearchFocusListener searchFocusListener;

  /**
   * Construction of a choice field entirely programmatically
   */
  public SpinnerEditText(Context context,
                         boolean hasIcons,
                         String caption,
                         Orientation captionSize,
                         byte captionAlignment,
                         String text,
                         ClientAnswer[] values,
                         boolean readOnly,
                         boolean mandatory,
                         Orientation orientation,
                         byte textAlignment,
                         int width,
                         Callback validator,
                         Metrics styleColor,
                         Settings2 imageSet,
                         Theme theme) {
    super(context, caption, captionSize, captionAlignment, text, values, readOnly, mandatory,
            orientation, textAlignment, width, validator, styleColor, imageSet, theme, null, false);

    this.hasIcons = hasIcons;
    // When hasIcons is false, the first and second icons stay null. The neutral icon is always
    // built but is only applied inside the hasIcons branch.
    secondIcon = !hasIcons ? null : ViewStyles.createBitmapDrawable((Bitmap) imageSet.getBackground(),
            true);
    firstIcon =
            !hasIcons ? null : ViewStyles.createBitmapDrawable(imageSet.getValue(), true);
    neutralIcon = ViewStyles.createBitmapDrawable(imageSet.getAnchor(),
            true);
  }

  @Override
  public void onItemClick(int position, Object item) {
    // The superclass handles the selection before the text and icons change.
    super.onItemClick(position, item);

    if (hasIcons) {
      // The text is cleared so that the icons alone show the choice.
      setText("");

      // do icons
      switch (position) {
        // Position 0 shows only the neutral icon at the right, positions 1 and 2 add firstIcon or
        // secondIcon at the left, and any other position leaves the drawables unchanged with the
        // text still cleared.
        case 0:
          setCompoundDrawablesWithIntrinsicBounds(null, null,
              neutralIcon, null);
          break;
        case 1:
          setCompoundDrawablesWithIntrinsicBounds(firstIcon, null,
              neutralIcon, null);
          break;
        case 2:
          setCompoundDrawablesWithIntrinsicBounds(secondIcon, null,
              neutralIcon, null);
          break;
        default:
          break;
      }
    }

    if (valueChangeListener != null) {

      // position must be a valid index into answerItems.
      valueChangeListener.onItemClicked(this, answerItems.get(position).source.answerId);
    }
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    if (hasFocus) {
      if (this.searchFocusListener != null) {
        this.searchFocusListener.onSearchFocused();
      }
      // The keyboard is hidden on every focus gain.
      KeyboardUtils.hideCurrentKeyboard();

      // The superclass focus handling runs only when focus came from touch.
      if (view != null && view.isInTouchMode()){
        super.onFocusChange(view, hasFocus);
      }
    }
  }

  @Override
  public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
    if (view.isInTouchMode()) {
      return false;
    }

    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_UP:
        // Up is handled only while the dropdown is showing; otherwise false lets the system handle
        // it.
        if (dropDownDialog != null && dropDownDialog.isShowing()) {
          return super.onKey(view, keyCode, keyEvent);
        }
        return false;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        if (dropDownDialog != null && dropDownDialog.isShowing()) {
          return super.onKey(view, keyCode, keyEvent);
        }

        // Focus moves on key-down only; consuming key-up keeps one press from moving it twice.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
          return true;
        }
        final View preFocus = FocusFinder.getInstance().findNextFocus(
                ViewFactory.getFocusRoot(this), this, View.FOCUS_DOWN);
        if (preFocus != null) {
          preFocus.requestFocus();
        }
        return true;
      case KeyEvent.KEYCODE_DPAD_LEFT:
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
          return true;
        }

        // Example: with selectedIndex 2, and no dropdown or a showing one, the superclass handles
        // Left. With selectedIndex 0 or -1, or a dropdown that exists but is closed, focus moves
        // left.
        if (selectedIndex != 0 && selectedIndex != -1 && (dropDownDialog == null || dropDownDialog.isShowing())) {
          return super.onKey(view, keyCode, keyEvent);
        }
        final View preFocus2 = FocusFinder.getInstance().findNextFocus(
                ViewFactory.getFocusRoot(this), this, View.FOCUS_LEFT);
        if (preFocus2 != null) {
          preFocus2.requestFocus();
        }
        return true;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
          return true;
        }

        // Example: with 3 items, selectedIndex 2 moves focus right, while 1 or -1 lets the
        // superclass handle Right when the dropdown is absent or showing.
        if (selectedIndex != (answerItems.size() - 1)
            && (dropDownDialog == null || dropDownDialog.isShowing())) {
          return super.onKey(view, keyCode, keyEvent);
        }
        final View postFocus = FocusFinder.getInstance().findNextFocus(
                ViewFactory.getFocusRoot(this), this, View.FOCUS_RIGHT);
        if (postFocus != null) {
          postFocus.requestFocus();
        }
        return true;
      default:
        return super.onKey(view, keyCode, keyEvent);
    }
  }

  /**
   * Listener used for this View when the focus has changed
   */
  public void setSearchFieldFocusListener(SearchFocusListener listener) {
    searchFocusListener = listener;
  }

  @Override
  public void setValueChangeListener(ItemClickListener valueChangeListener){
    // Only the field is replaced; the superclass version is not called.
    this.valueChangeListener = valueChangeListener;
  }
}
