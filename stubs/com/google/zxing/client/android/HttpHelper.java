// Stand-in for zxing's Android HttpHelper, which is not in the zxing jars that a registry serves
// here: only the member this app calls.
package com.google.zxing.client.android;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpHelper {

    private HttpHelper() {
    }

    /**
     * Asks the URL with a HEAD request, without following redirects, and returns the target of one
     * redirect (the Location header, resolved against the URL), or the URL itself when the answer
     * is no redirect.
     */
    public static String findRedirectedUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("HEAD");
        try {
            int code = connection.getResponseCode();
            switch (code) {
                case HttpURLConnection.HTTP_MULT_CHOICE:
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case 307:
                case 308:
                    String location = connection.getHeaderField("Location");
                    if (location != null) {
                        return new URL(new URL(url), location).toString();
                    }
                    return url;
                default:
                    return url;
            }
        } finally {
            connection.disconnect();
        }
    }
}
