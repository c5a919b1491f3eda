/*
 * Builds an ExtendedSynevel from an int id, a one-byte id, four boolean flags and a serialized
 * byte array.
 */
package app.core.client.engine.service.store.synevel.data.records;

import app.synevel.data.ExtendedSynevel;

/**
 * Sets the inherited ExtendedSynevel fields one by one.
 */
public class FlaggedRecord extends ExtendedSynevel {

	public FlaggedRecord(int muid, byte upid, boolean crossedOut, boolean selected, boolean highlighted, boolean hidden, byte[] num) {

		super.muid = muid;
		super.upid = upid;
		super.crossedOut = crossedOut;
		super.selected = selected;
		super.highlighted = highlighted;
		super.hidden = hidden;
		// The array is assigned by reference, so later changes by the caller show through
		// serialized.
		super.serialized = num;
	}
}
