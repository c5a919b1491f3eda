/*
 * Click listener that forwards any click on its view to the owning PdfScreenView's focusDocument.
 */
package app.calendar.view;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {

    public final PdfScreenView owner;

    public ActionClickListener(PdfScreenView owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        owner.focusDocument();
    }
}
