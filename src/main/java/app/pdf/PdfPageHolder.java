package app.pdf;

import com.radaee.pdf.DIB;
import com.radaee.pdf.Document;
import com.radaee.pdf.Page;

/**
 * Holds a page of a PDF document together with its rendered bitmap,
 * the zoom and size it was rendered for, and its render state.
 */
public class PdfPageHolder {
	public Page page = null;
	public float zoom = 1.0f;
	public DIB bitmap = null;
	public int pageWidth = 0;
	public int pageHeight = 0;
	public int renderState = 0;
	public Document document;
	public int pageIndex;

	public PdfPageHolder(Document doc, int index,
			float zoom, int w, int h) {
		document = doc;
		pageIndex = index;
		this.zoom = zoom;
		bitmap = null;
		pageWidth = w;
		pageHeight = h;
		// renderState starts at 0, the same value release resets it to.
		renderState = 0;
	}

	/**
	 * Call this before setting the object to null so the associated
	 * memory blocks can free.
	 */
	public void release() {
		// Both references are nulled afterwards, so a second release, as from finalize, frees
		// nothing twice.
		if (bitmap != null) {
			DIB.free(bitmap.a);
			bitmap.a = 0;
		}
		if (page != null) {
			page.a();
		}
		page = null;
		bitmap = null;
		renderState = 0;
	}

	public final boolean matches(float page_scale, int pw, int ph) {
		// Exact float comparison: only the identical zoom value matches.
		return zoom == page_scale && pageWidth == pw && pageHeight == ph;
	}

	/**
	 * Frees the native resources before the object is collected.
	 */
	@Override
	public void finalize() throws Throwable {
		release();
		super.finalize();
	}
}
