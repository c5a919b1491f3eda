/*
 * Asks for one masked text value beneath a LinkEntry's label, with the entry's url shown as the
 * message. Confirming stores the text in model.cache and dispatches the entry to the listener as
 * an OptionScreen; any click dismisses.
 */
package ui.dialog;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.synevel.screen.OptionScreen;
import app.ui.edittext.SecureEditText;
import app.ui.input.ViewStyles;
import app.ui.entry.LinkEntry;
import app.layout.style.Theme;

public class TextInputDialog extends KeyAwareDialog {

  public final LinkEntry model;
  public final EditText inputField;

  public TextInputDialog( LinkEntry screen, ActionListener onClick, Theme theme ) {
    super( onClick, theme );
    model = screen;
    setHeader( null, model.label, true, theme );
    setMessage( model.url, theme );
    inputField = new SecureEditText( getContext() );
    // The password variation masks the typed characters.
    styleEditText( inputField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, theme );
    ViewStyles.setImeAction( inputField, EditorInfo.IME_ACTION_DONE );
    views.add( inputField );
    contentLayout.addView( inputField );
    setButtons( null, model.target, theme );
  }

  @Override
  public void onClick( View view ) {
    // Only the confirm button, when a listener is set, writes model.cache; other clicks leave it
    // unchanged.
    if( view.equals( confirmButton ) && listener != null ) {
      model.cache = inputField.getText().toString();
      ( ( OptionScreen )listener ).dispatchItemEvent( model );
    }
    dismiss();
  }

}
