/*
 * Prompts for one line of text under a TextEntry's label and hint. Confirming copies the typed
 * text into model.text and dispatches the entry to the listener as an OptionScreen; any click
 * closes the dialog.
 */
package ui.dialog;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.synevel.screen.OptionScreen;
import app.ui.edittext.SecureEditText;
import app.ui.input.ViewStyles;
import app.ui.entry.TextEntry;
import app.layout.style.Theme;

public class SingleInputDialog extends KeyAwareDialog {

  public final TextEntry model;
  public final EditText inputField;

  public SingleInputDialog( TextEntry screen, ActionListener onClick, Theme theme ) {
    super( onClick, theme );
    model = screen;
    setHeader( null, model.label, true, theme );
    setMessage( model.hint, theme );
    inputField = new SecureEditText( getContext() );
    styleEditText( inputField, InputType.TYPE_CLASS_TEXT, theme );
    ViewStyles.setImeAction( inputField, EditorInfo.IME_ACTION_DONE );
    views.add( inputField );
    contentLayout.addView( inputField );
    // The confirm button's text comes from the entry's prefix.
    setButtons( null, model.prefix, theme );
  }

  @Override
  public void onClick( View view ) {
    // Cancel and other views skip the copy, so model.text keeps its earlier value.
    if( view != null && view.equals( confirmButton ) && listener != null ) {
      model.text = inputField.getText().toString();
      ( ( OptionScreen )listener ).dispatchItemEvent( model );
    }
    dismiss();
  }

}
