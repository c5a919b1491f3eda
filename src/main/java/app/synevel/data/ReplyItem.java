package app.synevel.data;

import image.header.StringUtils;

/**
 * Holder for one reply entry with public fields; toString prints replyId under the ASID label and
 * both byte arrays via StringUtils.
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
        sb.append("CKEY=").append(StringUtils.bytesToString(checkKey));
        sb.append("; ");
        sb.append("ATYP=").append(String.valueOf(replyType));
        sb.append("; ");
        sb.append("RTXT=").append(StringUtils.bytesToString(replyText));
        sb.append(']');
        return sb.toString();
    }
}
