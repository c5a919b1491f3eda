/*
 * Click listener for a PdfScreenView: when the owner has a PDF viewer and a non-blank search
 * query, it calls navigatePage(-1) and then findFocus on that viewer; otherwise it does nothing.
 */
package app.calendar.view;

import android.view.View;

import image.header.StringUtils2;

public class FocusResetClickListener implements View.OnClickListener {

    public final PdfScreenView owner;

    public FocusResetClickListener(PdfScreenView owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        com.zenlaro.client.android.ui.pdf.PDFViewer viewer = owner.pdfViewer;

        if (viewer != null) {

            if (StringUtils2.isBlank(owner.searchQuery)) {
            } else {

                viewer.navigatePage(-1);

                viewer.findFocus();
            }
        }
    }
}
