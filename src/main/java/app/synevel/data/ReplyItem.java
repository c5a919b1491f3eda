package app.synevel.data;

import image.header.StringUtils2;

/**
 * Holder for one reply entry with public fields; toString prints replyId under the ASID label and
 * both byte arrays via StringUtils2.
 */
public class ReplyItem {

    public short replyId;
    public byte[] checkKey;
    public byte replyType;
    public byte[] replyText;

    public ReplyItem() {
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("replyitem=[");
        sb.append("ASID=").append(replyId);
        sb.append("; ");
        sb.append("CKEY=").append(StringUtils2.bytesToString(checkKey));
        sb.append("; ");
        sb.append("ATYP=").append(String.valueOf(replyType));
        sb.append("; ");
        sb.append("RTXT=").append(StringUtils2.bytesToString(replyText));
        sb.append(']');
        return sb.toString();
    }
}
