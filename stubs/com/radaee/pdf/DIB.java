// Stand-in for the Radaee PDF SDK, which no registry here serves: a plain stand-in with only the
// members this app calls. It opens a PDF file and counts its pages; it renders, finds and
// annotates nothing (a blank page, no text objects, no annotations). The app's licence check in
// front of the viewer stays in force: nothing here answers it.
package com.radaee.pdf;

/** A drawing buffer, by handle (a); this stand-in keeps none. */
public class DIB {
    public long a;

    public static void free(long handle) {
    }
}
