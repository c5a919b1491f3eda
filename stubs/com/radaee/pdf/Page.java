// Stand-in for the Radaee PDF SDK, which no registry here serves: a plain stand-in with only the
// members this app calls. It opens a PDF file and counts its pages; it renders, finds and
// annotates nothing (a blank page, no text objects, no annotations). The app's licence check in
// front of the viewer stays in force: nothing here answers it.
package com.radaee.pdf;

/**
 * A page of an open document, by handle (a). The stand-in knows no text objects and no
 * annotations on it.
 */
public class Page {
    public long a;

    /** Closes the page. */
    public void a() {
        a = 0;
    }

    /** An annotation on this page: a is its handle, b its page. */
    public class a_2 {
        public long a;
        public Page b;
    }

    /** Maps the characters of a found text to the page's text objects. */
    public class b_2 {
        /** Closes the finder. */
        public void a() {
        }

        /** The index of the page's text object of a found character: none here. */
        public int b(int index) {
            return -1;
        }
    }

    /** The rectangle (left, top, right, bottom) of a text object: none here, so all 0. */
    public static void objsGetCharRect(long page, int index, float[] rect) {
        for (int i = 0; i < rect.length; i++) {
            rect[i] = 0;
        }
    }

    /** The text between two text objects: none here. */
    public static String objsGetString(long page, int from, int to) {
        return "";
    }

    /** The annotation at a point: 0, none. */
    public static long getAnnotFromPoint(long page, float x, float y) {
        return 0;
    }

    public static void getAnnotRect(long page, long annot, float[] rect) {
        for (int i = 0; i < rect.length; i++) {
            rect[i] = 0;
        }
    }

    /** An annotation's link: none. */
    public static String getAnnotURI(long page, long annot) {
        return null;
    }

    /** The page an annotation points to: -1, none. */
    public static int getAnnotDest(long page, long annot) {
        return -1;
    }
}
