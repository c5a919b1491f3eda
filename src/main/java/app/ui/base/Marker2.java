package app.ui.base;

import com.radaee.pdf.Page;

import app.pdf.render.PdfPageItem;

/**
 * Listener of a PDF page view (PDFViewer, PDFThumbView): page changes, rendering, link hits and
 * annotation taps.
 */
public interface Marker2 {

    void onMarkerPageChanged(int page);

    void onMarkerRenderStart();

    void onMarkerRenderEnd();

    void onMarkerHitURLLink(String uri);

    void onContentChanged();

    void handleAnnotationClick(PdfPageItem item, Page.a_2 annotation);
}
