/*
 * Draws translucent rectangles over the characters of a text match on a PDF page. drawHighlight
 * merges per-character rectangles into runs along each line and maps them to canvas coordinates
 * through a PdfMatrix. When drawn is false, both drawHighlight and clear first block in
 * waitForRender until another thread signals or notifies this object. clear releases the
 * charIndexer and then the page.
 */
package app.pdf;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;

public class PdfTextHighlighter {
	public String text = null;
	public boolean pending = false;
	public boolean ready = false;
	public int selectionStart = -1;
	public int selectionEnd = -1;
	public int selectionLength = 0;
	public Page page = null;
	public Document document = null;
	public Page.b_2 charIndexer = null;
	public int charCursor = 0;
	public boolean drawn = true;
	public boolean signaled = false;
	public boolean waiting = false;
	public Paint paint;

	public PdfTextHighlighter() {
		paint = new Paint();
		// Alpha 64 of 255 gives a fill about a quarter opaque, so text under the highlight stays
		// readable.
		paint.setARGB(64, 0, 0, 255);
		paint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Waits for a signal unless one has already arrived; interruptions are ignored.
	 */
	public final synchronized void waitForRender() {
		// A signal that arrived before the wait is consumed here instead of blocking; an
		// interrupted wait is swallowed and returns as if signaled.
		try {
			if (signaled) {
				signaled = false;
			} else {
				waiting = true;
				wait();
				waiting = false;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws the highlight rectangles of the current match to the Canvas object,
	 * shifted by offset_x and offset_y.
	 */
	public void drawHighlight(Canvas canvas, PdfMatrix mat, int offset_x, int offset_y) {
		// drawn is set only after the wait, so later draws do not block again.
		if (!drawn) {
			waitForRender();
			drawn = true;
		}

		if (text == null) {
			return;
		}

		// selectionEnd must lie in [0, selectionLength); with length 3, only 0 to 2 pass.
		if (charIndexer == null || selectionEnd < 0 || selectionEnd >= selectionLength) {
			return;
		}

		int first_index = charIndexer.b(selectionEnd);
		// The match covers text.length() consecutive character indices; first 40 with text "abc"
		// gives 40, 41 and 42.
		int last_index = first_index + text.length();
		float[] rectA = new float[4];
		float[] rectB = new float[4];
		float[] rectDraw = new float[4];
		Page.objsGetCharRect(page.a, first_index, rectB);
		rectA[0] = rectB[0];
		rectA[1] = rectB[1];
		rectA[2] = rectB[2];
		rectA[3] = rectB[3];

		// Merge adjacent rectangles that are on the same line with the same vertical extents.
		// If the rectangles are in different lines or vertical extents, draw it and start a new one.
		for (int i = first_index + 1; i < last_index; i++) {
			Page.objsGetCharRect(page.a, i, rectB);
			// A gap smaller than half the character height still merges: with height 10 the
			// threshold is 5, so a right edge at 100 joins a next left edge at 104.
			float threshold = (rectB[3] - rectB[1]) / 2;
			if (rectA[1] == rectB[1] && rectA[3] == rectB[3] &&
					rectA[2] + threshold > rectB[0] && rectA[0] - threshold < rectB[2]) {
				if (rectA[0] > rectB[0]) {
					rectA[0] = rectB[0];
				}
				if (rectA[2] < rectB[2]) {
					rectA[2] = rectB[2];
				}
			} else {
				rectDraw[0] = rectA[0] * mat.scaleX + mat.offsetX - offset_x;
				rectDraw[1] = mat.scaleY(rectA[3]) + mat.offsetY - offset_y;
				rectDraw[2] = rectA[2] * mat.scaleX + mat.offsetX - offset_x;
				rectDraw[3] = mat.scaleY(rectA[1]) + mat.offsetY - offset_y;
				canvas.drawRect(rectDraw[0], rectDraw[1], rectDraw[2], rectDraw[3], paint);

				rectA[0] = rectB[0];
				rectA[1] = rectB[1];
				rectA[2] = rectB[2];
				rectA[3] = rectB[3];
			}
		}
		// The run still open after the loop is drawn here; a one-character match never enters the
		// loop and is drawn only by this step.
		rectDraw[0] = rectA[0] * mat.scaleX + mat.offsetX - offset_x;
		rectDraw[1] = mat.scaleY(rectA[3]) + mat.offsetY - offset_y;
		rectDraw[2] = rectA[2] * mat.scaleX + mat.offsetX - offset_x;
		rectDraw[3] = mat.scaleY(rectA[1]) + mat.offsetY - offset_y;
		canvas.drawRect(rectDraw[0], rectDraw[1], rectDraw[2], rectDraw[3], paint);
	}

	public void clear() {
		// Waiting before the release keeps the page alive until the outstanding render has
		// finished with it.
		if (!drawn) {
			drawn = true;
			waitForRender();
		}
		text = null;
		if (page != null) {
			// Both references are nulled after release, so a second clear skips this block.
			if (charIndexer != null) {
				charIndexer.a();
				charIndexer = null;
			}
			page.a();
			page = null;
		}
	}
}
