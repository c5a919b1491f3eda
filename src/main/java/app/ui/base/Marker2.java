package app.ui.base;

import app.pdf.render.PdfPageItem;

import com.radaee.pdf.Page;

/**
 * Listener of a PDFViewer: the viewer forwards page, render, link and annotation events to it.
 */
public interface Marker2 {

    void onPageChanged(int page);

    void onMarkerRenderStart();

    void onMarkerRenderEnd();

    void onMarkerHitURLLink(String uri);

    void onContentChanged();

    void handleAnnotationClick(PdfPageItem host, Page.a_2 annotation);
}
