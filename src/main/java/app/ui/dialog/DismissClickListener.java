/*
 * Click handler that dismisses the SelectionDialog given at construction; that dialog's title-bar
 * close button uses it.
 */
package app.ui.dialog;

import android.view.View;

public class DismissClickListener implements View.OnClickListener
{
    public final SelectionDialog dialog;

    public DismissClickListener(SelectionDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
