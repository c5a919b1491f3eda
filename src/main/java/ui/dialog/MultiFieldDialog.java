/*
 * Edits a RouteInfo through four text fields and a selector. The host, port, label and path fields
 * are prefilled from the entry's source route, and each field and its caption are shown only when
 * the matching route flag is set. The selector's value enables or disables all four fields.
 * Confirming parses the fields into a new RouteInfo, stores it back on the ChoiceEntry and
 * dispatches the entry to the listener as an OptionScreen; every click, confirm or not, dismisses
 * the dialog.
 */
package ui.dialog;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.synevel.screen.OptionScreen;
import app.ui.form.group.ItemClickListener;
import app.ui.edittext.SecureEditText;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.ui.field.SelectableEditItem;
import app.ui.entry.ChoiceEntry;
import app.layout.style.Metrics;
import app.layout.style.Theme;
import app.wire.stream.RouteInfo;
import image.header.StringUtils2;

public class MultiFieldDialog extends KeyAwareDialog implements ItemClickListener {

  public final ChoiceEntry model;
  public final EditText nameField;
  public final EditText ageField;
  public final EditText phoneField;
  public final EditText emailField;
  public final SelectableEditItem selector;
  /**
   * Route captured at construction. onClick builds its replacement from model.source, so details
   * keeps pointing at the original route.
   */
  public final RouteInfo details;

  public MultiFieldDialog( ChoiceEntry screen, ActionListener onClick, Theme theme ) {
    super( onClick, theme );
    model = screen;
    details = screen.source;
    // Route usability decides whether the fields start editable; phoneField also needs the cached
    // flag.
    final boolean enabled = details.isUsable();
    setHeader( null, model.label, true, theme );
    TextView fieldLabel;
    fieldLabel = new TextView( getContext() );
    ViewStyles.styleTextView( fieldLabel, theme.getFooter() );
    // Each caption is paired with the field below it and uses the same visibility flag: secure for
    // the host, verified for the port, cached for the label and logged for the path.
    fieldLabel.setText( model.unit );
    fieldLabel.setVisibility( details.secure ? View.VISIBLE : View.GONE );
    // Views go into the inherited views list and into contentLayout; the order of addView calls
    // sets the on-screen order.
    views.add( fieldLabel );
    contentLayout.addView( fieldLabel );
    nameField = new SecureEditText( getContext() );
    styleEditText( nameField, InputType.TYPE_CLASS_TEXT, theme );
    nameField.setText( details.host );
    nameField.setEnabled( enabled );
    nameField.setVisibility( details.secure ? View.VISIBLE : View.GONE );
    ViewStyles.setImeAction( nameField, EditorInfo.IME_ACTION_NEXT );
    views.add( nameField );
    contentLayout.addView( nameField );
    fieldLabel = new TextView( getContext() );
    ViewStyles.styleTextView( fieldLabel, theme.getFooter() );
    fieldLabel.setText( model.category );
    fieldLabel.setVisibility( details.verified ? View.VISIBLE : View.GONE );
    views.add( fieldLabel );
    contentLayout.addView( fieldLabel );
    ageField = new SecureEditText( getContext() );
    styleEditText( ageField, InputType.TYPE_CLASS_NUMBER, theme );
    ageField.setEnabled( enabled );
    ageField.setVisibility( details.verified ? View.VISIBLE : View.GONE );
    ViewStyles.setImeAction( ageField, EditorInfo.IME_ACTION_NEXT );
    views.add( ageField );
    contentLayout.addView( ageField );
    // A port of -1 means none and leaves the field empty; a port of 8080 shows "8080".
    if(details.port != -1) {
      String value = "" + details.port;
      ageField.setText( new String( value ) );
    } else {
      ageField.setText( new String( "" ) );
    }
    fieldLabel = new TextView( getContext() );
    ViewStyles.styleTextView( fieldLabel, theme.getFooter() );
    fieldLabel.setText( model.tooltip );
    fieldLabel.setVisibility( details.cached ? View.VISIBLE : View.GONE );
    views.add( fieldLabel );
    contentLayout.addView( fieldLabel );
    phoneField = new SecureEditText( getContext() );
    styleEditText( phoneField, InputType.TYPE_CLASS_TEXT, theme );
    phoneField.setText( details.label );
    phoneField.setEnabled( enabled && model.source.cached );
    phoneField.setVisibility( details.cached ? View.VISIBLE : View.GONE );
    ViewStyles.setImeAction( phoneField, EditorInfo.IME_ACTION_NEXT );
    views.add( phoneField );
    contentLayout.addView( phoneField );
    fieldLabel = new TextView( getContext() );
    ViewStyles.styleTextView( fieldLabel, theme.getFooter() );
    fieldLabel.setText( model.owner );
    fieldLabel.setVisibility( details.logged ? View.VISIBLE : View.GONE );
    views.add( fieldLabel );
    contentLayout.addView( fieldLabel );
    emailField = new SecureEditText( getContext() );
    // The path is entered as masked password text.
    styleEditText( emailField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, theme );
    emailField.setText( details.path );
    emailField.setEnabled( enabled );
    emailField.setVisibility( details.logged ? View.VISIBLE : View.GONE );
    ViewStyles.setImeAction( emailField, EditorInfo.IME_ACTION_DONE );
    views.add( emailField );
    contentLayout.addView( emailField );
    boolean showKeyboard = KeyboardUtils.hasHardKeyboard( getContext() );
    selector = new SelectableEditItem( getContext(), showKeyboard, enabled, true, true, ( byte )60,
      theme.getDefaultSettings(), ( Metrics )theme.getSizes(), null, null, false );
    selector.setLabelText( model.note, theme.getFooter(), ( byte )0 );
    selector.setValueChangeListener( this );
    // Initial focus is requested for the selector rather than the first text field.
    selector.requestFocus();
    selector.requestFocusFromTouch();
    selector.setVisibility( details.temporary ? View.VISIBLE : View.GONE );
    views.add( selector );
    contentLayout.addView( selector );
    setButtons( null, model.key, theme );
  }

  @Override
  public void onItemClicked( View view, Object value ) {
    // A non-null value is cast to String. Blank text disables all four fields and any other text
    // enables them, overriding the usability and cached checks made at construction.
    if( view != null && value != null ) {
      boolean enabled = !StringUtils2.isBlank( ( String )value );
      nameField.setEnabled( enabled );
      ageField.setEnabled( enabled );
      phoneField.setEnabled( enabled );
      emailField.setEnabled( enabled );
    }
  }

  @Override
  public void onClick( View view ) {
    if( view != null && view.equals( confirmButton ) && listener != null ) {
      String hostValue = nameField.getText().toString();
      String portValue = ageField.getText().toString();
      String labelValue = phoneField.getText().toString();
      String pathValue = emailField.getText().toString();
      int portInt;
      try {
        // Port text that is empty or not an integer, e.g. "" or "80a", becomes -1, the same
        // no-port value the constructor shows as empty.
        portInt = Integer.parseInt( portValue );
      } catch( Exception e ) {
        portInt = -1;
      }
      // The selector's selected state is stored inverted as the fifth argument. The five flags
      // secure, verified, cached, logged and temporary are copied unchanged from the old route.
      model.source = new RouteInfo( hostValue, portInt, labelValue, pathValue, !selector.isSelected(),
        model.source.secure, model.source.verified, model.source.cached, model.source.logged, model.source.temporary );
      ( ( OptionScreen )listener ).dispatchItemEvent( model );
    }
    dismiss();
  }

}
