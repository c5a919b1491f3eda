package app.core.client.main.session.screen.types.list.metaio;

/**
 * Representation of a MetaioObject (consisting of a trigger value, an image, text or video
 * replacement, a scale value and a replacement id)
 */
public class MetaioObject {
	public final String trigger; // trigger image file or location
	public final byte type; // 55: image, 56: text, 57: video
	public final String content; // text or media file
	public final double scale;
	public final int id; // replacement id

	/**
	 * The parameter order is type, then trigger, which differs from the field order.
	 */
	public MetaioObject(byte type, String trigger, String content, double scale, int id) {
		this.trigger = trigger;
		this.type = type;
		this.content = content;
		this.scale = scale;
		this.id = id;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Trigger: " + trigger);
		// Types other than 55, 56 and 57 print only the trigger. At most one branch can append,
		// since the values are distinct.
		if (type == 55) {
			buf.append(" | Image: " + content + ", scale=" + scale + ", id=" + id);
		} else if (type == 56) {
			buf.append(" | Text: " + content + ", scale=" + scale + ", id=" + id);
		}
		if (type == 57) {
			buf.append(" | Video: " + content + ", scale=" + scale + ", id=" + id);
		}

		return buf.toString();
	}
}
