/*
 * Hands out the pieces of a separator-split string one per next() call, then null once exhausted.
 * In cyclic mode it walks 2n-1 tokens, giving part index/2 at even index and the separator at odd
 * index, so "a,b" on "," yields "a", ",", "b", then null. index is public and mutable, so callers
 * can rewind it.
 */
package image.header;

public class StringSequence {
    public final String[] parts;
    public final String separator;
    public int index;
    public final boolean cyclic;

    public StringSequence(String text, String separator, boolean cyclic) {
        parts = StringUtils2.split(text, separator);
        this.separator = separator;
        index = 0;
        this.cyclic = cyclic;
    }


    public String next() {
        if (cyclic) {
            if (parts.length * 2 - 1 <= index) {
                return null;
            } else {
                if (index == 0) {
                    return parts[index++];
                } else if (index == 1) {
                    index++;
                    return separator;
                } else {
                    // is odd
                    if ((index & 1) == 1) {
                        index++;
                        return separator;
                    } else {
                        return parts[index++ / 2];
                    }
                }
            }
        } else {
            if (parts.length<=index) {
                return null;
            }
            return parts[index++];
        }
    }
}
