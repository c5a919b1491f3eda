package app.dataaccess.model;

import app.dns.reply.Synevel;

public class ItemSettings  {

	public final String label;
	public final byte synevelKind;
	public final boolean speakable;
	public final boolean sticky;
	public byte kind;
    public final byte layout;
    public final byte shape;
    public final boolean locked;
    public final byte colorIndex;
    public final boolean visible;
    public final byte sortOrder;

	
	/**
	 * Item settings taken from a synevel; the speakable and sticky flags are off for synevel kind 12
	 * @param synevel the synevel to read the settings from
	 */
	public ItemSettings(Synevel synevel)   {

		this.label = synevel.extName;
		// The depth 12 check affects only speakable and sticky; every other value is copied as is.
		this.kind = synevel.weight;
		this.synevelKind = synevel.depth;
		this.speakable = synevel.archived && (synevel.depth != 12);
		this.sticky = synevel.pinned && (synevel.depth != 12);
		this.layout = synevel.width;
		this.shape = synevel.height;
		this.locked = synevel.visible;
		this.colorIndex = synevel.opacity;
		this.visible = synevel.concealed;
		this.sortOrder = synevel.zOrder;


	}

}
