/*
 * Holds one key/value choice of an answer, read from a stream as two strings or copied from a
 * model item. Its sortByKey flag picks whether comparison uses the key or the value.
 */
package app.synevel.data;

import app.crypto.mode.CipherMode;
import app.io.BlobUtils;
import app.list.sort.Orderable;
import app.util.ByteUtils;
import image.header.StringUtils2;

import java.io.DataInput;

public class AnswerItem implements Orderable {

    public String key;
    public String value;
    public boolean sortByKey;

    public AnswerItem() {
    }

    /**
     * The caller's keys, already extended with the answer position, give key index 13 for key and
     * 14 for value. value is then passed through valueOrEmpty.
     */
    public AnswerItem(DataInput src, CipherMode crypt, byte[] keys) throws Exception {
        this.key = crypt.encodeToString(
            BlobUtils.readBytes(src),
            ByteUtils.deriveKey(keys, (byte) 13)
        );
        this.value = crypt.encodeToString(
            BlobUtils.readBytes(src),
            ByteUtils.deriveKey(keys, (byte) 14)
        );
        this.value = StringUtils2.valueOrEmpty(value);
    }

    public AnswerItem(survey.model.item.AnswerItem o) {
        // A blank model key falls back to the value, so the key is filled whenever the model has a
        // value.
        this.key      = StringUtils2.isBlank(o.key) ? o.value : o.key;
        this.value     = o.value;
        this.sortByKey = o.useKey;
    }

    /**
     * Only this item's sortByKey decides which field is compared; null or a non-AnswerItem
     * compares as 0.
     */
    public int compareTo(Object obj) {
        final AnswerItem item;
        if (obj == null || !(obj instanceof AnswerItem)) {
            return 0;
        }
        item = (AnswerItem)obj;
        if (this.sortByKey) {
            return StringUtils2.compareSafe(key, item.key);
        }
        return StringUtils2.compareSafe(value, item.value);
    }

    public String toString() {
        return StringUtils2.startBuilder("answerItem=[ ")
            .append("KEY=")
            .append(this.key)
            .append("; ")
            .append("VAL=")
            .append(this.value)
            .append(']')
            .toString();
    }

}
