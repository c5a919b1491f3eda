/*
 * Modal confirmation built from an ActionEntry's title, message and button text. Confirming
 * dispatches the entry to the listener as an OptionScreen, and any click closes the dialog.
 */
package ui.dialog;

import android.view.View;

import app.synevel.screen.OptionScreen;
import app.ui.entry.ActionEntry;
import app.layout.style.Theme;

public class ConfirmDialog extends KeyAwareDialog {


    public final ActionEntry model;

    public ConfirmDialog( ActionEntry screen, ActionListener onClick, Theme theme ) {
        super( onClick, theme );
        model = screen;
        setHeader( null, model.title, true, theme );
        setMessage( model.message, theme );
        setButtons( null, model.buttonText, theme );
    }

    @Override
    public void onClick( View view ) {
        // Only the confirm button dispatches; other views, and null, just dismiss.
        if( view != null && view.equals( confirmButton ) ) {
            if( listener != null) {
                ( ( OptionScreen )listener ).dispatchItemEvent( model );
            }
        }
        dismiss();
    }

}
