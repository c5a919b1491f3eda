package app.core.client.data.store.db.target.entry;

import app.core.client.data.store.db.source.model.record.Movelet;
import app.storage.codec.Codec;
import app.synevel.data.Synevel;

/**
 * The Synevel row of the version-15 store made from a parsed Synevel of the version-14 store. The
 * row keeps the id, run count, filter value and flag; the definition is written again in the
 * layout that the version-15 store reads (app.dns.reply.Synevel). The cipher fields (cipher
 * version, key, check value) and the parts of the password digest (entry keys, trailer) are carried
 * over, so the same passwords open the migrated Synevel. Version-14 fields that the new layout has
 * no place for are dropped, and the new fields without a version-14 source keep their defaults.
 * The version-14 row has no ack time, so the seed starts at 0.
 */
public class MoveletEntry extends Synevel {

	/** movelet must be parsed with the same codec. */
	public MoveletEntry(Movelet movelet, Codec codec) {
		super();
		this.muid = movelet.messageId;
		this.moveCount = movelet.messageCount;
		this.checksum = movelet.prefix;
		this.flags = movelet.flags;
		this.seed = 0L;

		app.dns.reply.Synevel definition = new app.dns.reply.Synevel();
		definition.muid = movelet.messageId;
		definition.version = movelet.version;
		definition.active = movelet.enabled;
		definition.revision = movelet.revision;
		definition.trailer = movelet.trailer;
		definition.entryKeys = movelet.entryKeys != null ? movelet.entryKeys : new byte[0][];
		definition.names = movelet.entryNames != null ? movelet.entryNames : new byte[0][];
		definition.state = movelet.state;
		definition.key = movelet.key;
		definition.iv = movelet.iv;
		definition.kind = movelet.kind;
		definition.id = movelet.messageId;
		definition.label = movelet.title;
		definition.enabled = movelet.enabled;
		definition.visible = true;
		definition.serialize(codec);
		this.serialized = definition.data;
	}
}
