package app.pdf.render;

import com.radaee.pdf.Page;

/**
 * A run of text objects on a page, from start to end inclusive; valid once the run was found.
 */
public class PdfStringRef {
    public Page page;
    public int start = -1;
    public int end = -1;
    public boolean valid;
}
