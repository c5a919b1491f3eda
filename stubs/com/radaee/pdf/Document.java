// Stand-in for the Radaee PDF SDK, which no registry here serves: a plain stand-in with only the
// members this app calls. It opens a PDF file and counts its pages; it renders, finds and
// annotates nothing (a blank page, no text objects, no annotations). The app's licence check in
// front of the viewer stays in force: nothing here answers it.
package com.radaee.pdf;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An open PDF document, by handle: a is the handle that open returned, b its page count.
 */
public class Document {
    public long a;
    public int b;

    private static final Map<Long, Integer> OPEN = new HashMap<Long, Integer>();
    private static long nextHandle = 1;
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    /**
     * Opens a PDF file: returns a handle above 0, or -1 when the file can't be read, -3 when it is
     * not a PDF. The password is not used: an encrypted file opens with its pages counted.
     */
    public static synchronized long open(String path, String password) {
        byte[] data;
        try {
            InputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                data = out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return -1;
        }
        String text = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            return -3;
        }
        int pages = 0;
        Matcher m = PAGE.matcher(text);
        while (m.find()) {
            pages++;
        }
        long handle = nextHandle++;
        OPEN.put(handle, pages);
        return handle;
    }

    public static synchronized int getPageCount(long handle) {
        Integer pages = OPEN.get(handle);
        return pages == null ? 0 : pages;
    }

    public static synchronized void close(long handle) {
        OPEN.remove(handle);
    }
}
