package app.api.query;

/**
 * Acts as the central per-index query, combining seven interfaces and adding slot count, pin,
 * priority, seal and variant getters.
 */
public interface MetaQuery extends SlotQuery, RefQuery, LabelQuery, ObjectQuery, ByteLookup, PredicateQuery, StringCheck {
	int getSlotCount(int index);
	boolean isPinned(int index);
	byte getPriorityLevel(int index);
	boolean isSealed(int index);
	byte getVariant(int index);
}
