/*
 * Modal dialog that asks for a username and password for HTTP authentication and hands the result
 * to the WebPageScreen that opened it. The constructor builds a header, a message and two labelled
 * SecureEditText fields on the ModalDialog base, and passes a confirm label with a null cancel
 * label. onClick treats the cancel buttons as access denied and the confirm button as credentials
 * to submit. Every click then dismisses this dialog. A non-null handler must be a WebPageScreen,
 * because onClick casts it.
 */
package app.ui.input;

import android.graphics.Bitmap;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.calendar.view.WebPageScreen;
import app.camera3.ClientProxy;
import app.connect.Localizer;
import app.layout.style.Theme;
import app.ui.dialog.ModalDialog;
import app.ui.edittext.SecureEditText;

/**
 * Dialog for getting password/username from user.
 */
public class HttpAuthDialog extends ModalDialog {

    /**
     * Receiver of the outcome; when it is null, clicks only dismiss the dialog.
     */
    public final AuthCallback handler;

    /**
     * Field to input username.
     */
    public final EditText usernameField;

    /**
     * Field to input password.
     */
    public final EditText passwordField;


    public HttpAuthDialog(final String titleMessage, final String bodyMessage,
                          final AuthCallback eventHandler, final Theme theme) {
        super(theme);
        // Set call-back handler.
        this.handler = eventHandler;

        // Set dialog header.
        final Bitmap header = null;
        final boolean allowDismiss = true;
        this.setHeader(header, titleMessage, allowDismiss, theme);
        // Set dialog details.
        this.setMessage(bodyMessage, theme);

        // Custom content.
        Localizer l10n = ClientProxy.getInstance().translator;
        // Static username label.
        TextView usernameLabel = new TextView(this.getContext());
        ViewStyles.styleTextView(usernameLabel, theme.getFooter());
        usernameLabel.setText(l10n.getText("options-proxy-username"));
        this.views.add(usernameLabel);
        this.contentLayout.addView(usernameLabel);
        usernameLabel.requestFocus();

        // Custom editable username control.
        this.usernameField = new SecureEditText(this.getContext());
        // setFilterTouchesWhenObscured makes the field drop touches while another visible window
        // covers this one.
        this.usernameField.setFilterTouchesWhenObscured(true);
        this.styleEditText(this.usernameField,
                InputType.TYPE_CLASS_TEXT, theme);
        this.views.add(this.usernameField);
        this.contentLayout.addView(this.usernameField);

        // Static password label.
        TextView passwordLabel = new TextView(this.getContext());
        ViewStyles.styleTextView(passwordLabel, theme.getFooter());
        passwordLabel.setText(l10n.getText("password-text"));
        this.views.add(passwordLabel);
        this.contentLayout.addView(passwordLabel);

        // Custom editable password control.
        this.passwordField = new SecureEditText(this.getContext());
        this.styleEditText(this.passwordField,
                InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD, theme);
        this.views.add(this.passwordField);
        this.contentLayout.addView(this.passwordField);

        // Custom buttons.
        l10n.getText("command-cancel");
        // Only the confirm label is given to setButtons; the cancel label passed is null.
        final String labelCancel = null;
        final String labelConfirm = l10n.getText("command-ok");
        this.setButtons(labelCancel, labelConfirm, theme);
    }

    @Override
    public void onClick(final View view) {
        // Cancel or header cancel dismisses the handler's authDialog, shows the localized
        // access-denied error and stops the page load. Confirm passes both field texts to the
        // handler's authHandler.proceed. Any other view only dismisses.
        if (view != null) {
            if (this.handler != null) {
                if (view.equals(this.cancelButton) ||
                        view.equals(this.headerCancelButton)) {
                    WebPageScreen handler = (WebPageScreen) this.handler;
                    handler.authDialog.dismiss();
                    String errorMessage = handler.theme.getText("document-access-denied");
                    handler.showError(errorMessage);
                    handler.webView.stopLoading();
                } else if (view.equals(this.confirmButton)) {
                    // The texts are read exactly as typed, with no trimming; empty fields pass
                    // empty strings.
                    String username = this.usernameField.getText().toString();
                    String password = this.passwordField.getText().toString();
                    ((WebPageScreen) this.handler).authHandler.proceed(username, password);
                }
            }
        }
        // Runs for every click, including a null view or a null handler.
        this.dismiss();
    }

}
