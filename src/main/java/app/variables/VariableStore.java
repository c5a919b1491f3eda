/*
 * Keeps named variables as ValueNode objects in an in-memory cache, loads each one from
 * VariableDao on first read, and writes changed ones back on commit. A node's resolved flag marks
 * a change that is not yet persisted: setVariable normally raises it, commit writes the node and
 * clears it, and eviction only drops nodes where it is clear. persistedVariables tracks which
 * names already have a stored record, each kept without its value. Failures are rethrown as
 * CodedException, with a code for each operation.
 */
package app.variables;

import app.io.BlobUtils;
import app.data.sqlite.VariableDao;
import app.dns.reply.VariableRecord;
import app.error.CodedException;
import app.session.engine.RequestConfig;
import app.storage.codec.Codec;
import app.util.ValueNode;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Caches variable values in memory and writes changed ones to the persistence layer on commit.
 */
public class VariableStore {

	public Hashtable variableCache = new Hashtable();
	public VariableDao persistence;
	public Hashtable persistedVariables = new Hashtable();

	public final RequestConfig owner;
	public final Codec serializer;
	public final byte scope;
	/**
	 * With persistence these limits are 250 entries and a cost of 100000. Without it both are 0,
	 * so any non-empty cache exceeds them and each eviction pass drops an eligible node if one
	 * exists.
	 */
	public final int maxEntries;
	public final int maxSize;

	public VariableStore(VariableDao persistence, RequestConfig owner,
			Codec healthCheckSupplierFactory, byte scope) {
		this.persistence = persistence;
		this.owner = owner;
		serializer = healthCheckSupplierFactory;
		if (persistence != null) {
			maxEntries = 250;
			maxSize = 100000;
		} else {
			maxEntries = 0;
			maxSize = 0;
		}
		this.scope = scope;
	}

	public final VariableRecord resolveVariable(String name) {
		try {
			if (persistence != null) {
				return persistence.getVariable(name);
			}
			return null;
		} catch (Exception excep) {
			throw new CodedException((short) 335, name + "/"
					+ persistence, excep, (byte) 3);
		}
	}

	public final void enforceEvictionPolicy() {
		Enumeration keys = variableCache.keys();
		int cost = 0;
		String evictionKey = null;
		long currentOrder = Long.MAX_VALUE;
		boolean evicted = false;
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			ValueNode node = (ValueNode) variableCache.get(key);
			Object value = node.value;
			// rough size estimate used to decide on eviction
			if (value instanceof Hashtable) {
				Hashtable ht = (Hashtable) value;
				// Cost example: a table of 3 entries adds 3*2+2 = 8, and a 120-character string
				// adds 1 + 120/50 = 3, since integer division truncates.
				cost += (ht.size() * 2 + 2);
			} else if (value instanceof String) {
				int sSize = ((String) value).length() / 50;
				cost += (1 + sSize);
			} else if (value instanceof byte[]) {
				int sSize = ((byte[]) value).length / 50;
				cost += (1 + sSize);
			} else {
				cost += 1;
			}
			// Only nodes not flagged as changed are candidates, and the one with the smallest
			// order is chosen, so flagged nodes are never evicted.
			if (!node.resolved && node.order < currentOrder) {
				evictionKey = key;
				currentOrder = node.order;
			}
		}
		if (evictionKey == null) {
			return;
		}
		// At most one entry is removed per call, even when the cache is far over both limits.
		if (!(cost > maxSize || variableCache.size() > maxEntries)) {
			return;
		}
		persistedVariables.remove(evictionKey);
		variableCache.remove(evictionKey);
		evicted = true;
		if (evicted) {
			System.gc();
		}
	}

	public void clear() {
		variableCache.clear();
		persistedVariables.clear();
	}

	public void resetStore() {
		try {
			if (persistence != null) {
				// Unlike clear, this also wipes the stored namespace, so reloading a name
				// afterwards finds no record.
				persistence.clearNamespace();
			}
			variableCache.clear();
			persistedVariables.clear();
		} catch (Exception ex) {
			throw new CodedException((short) 332, persistence, ex,
					(byte) 3);
		}
	}

	public void close() throws Exception {
		if (persistence != null) {
			commit();
			persistence = null;
			variableCache = null;
			persistedVariables = null;
		}
	}

	public void commit() {
		try {
			enforceEvictionPolicy();
			VariableRecord varRecord = null;
			Enumeration varEnum = variableCache.keys();
			while (varEnum.hasMoreElements()) {
				String symbol = (String) varEnum.nextElement();
				ValueNode node = (ValueNode) variableCache.get(symbol);
				node.assignOrder();
				Object val = node.value;
				if (persistedVariables.containsKey(symbol)) {
					varRecord = (VariableRecord) persistedVariables.get(symbol);
				} else {
					// A name not yet known to be stored is looked up once and, if found,
					// remembered so that later commits skip the lookup.
					varRecord = resolveVariable(symbol);
					if (varRecord != null) {
						recordEntry(varRecord);
					}
				}
				if (varRecord == null) {
					if (val != null) {
						varRecord = new VariableRecord();
						varRecord.setValue(val, serializer, false);
						varRecord.name = symbol;
						try {
							varRecord = persistence.putVariable(varRecord);
						} catch (Throwable error) {
							persistence.deleteVariable(varRecord);
							persistence.putVariable(varRecord);
						}
						recordEntry(varRecord);
						node.assignOrder();
						node.resolved = false;
					}
				} else {
					// A record exists: a null value deletes it, a changed value rewrites it, and
					// an unchanged one is left alone.
					if (val == null) {
						try {
							if (persistence != null) {
								persistence.deleteVariable(varRecord);
							}
						} catch (Exception ex) {
							throw new CodedException((short) 336,
									varRecord + "/" + persistence, ex,
									(byte) 3);
						}
						persistedVariables.remove(symbol);
					} else if (node.resolved) {
						// The remembered record lost its value in recordEntry, so the value is
						// refilled before the delete-then-put rewrite.
						varRecord.setValue(val, serializer, false);
						persistence.deleteVariable(varRecord);
						persistence.putVariable(varRecord);
						recordEntry(varRecord);
						node.assignOrder();
						node.resolved = false;
					}
				}
			}
			enforceEvictionPolicy();
		} catch (Exception ex) {
			throw new CodedException((short) 334,
					"Commit variables buffer to persistence failed. Current store variable: "
							+ variableCache, ex, (byte) 3);
		}
	}

	public ValueNode getVariable(String name) {
		try {
			if (variableCache.containsKey(name)) {
				return (ValueNode) variableCache.get(name);
			}
			Object val = null;
			VariableRecord varRecord = resolveVariable(name);
			if (varRecord != null) {
				// A name with no stored record is still cached, holding null, so the next read
				// hits the cache instead of the DAO.
				val = BlobUtils.decode(varRecord.value);
				recordEntry(varRecord);
			}
			ValueNode node = new ValueNode(val, scope, name);
			variableCache.put(name, node);
			enforceEvictionPolicy();
			return node;
		} catch (Exception ex) {
			throw new CodedException((short) 333, name, ex,
					(byte) 3);
		}
	}

	public void setVariable(String name, Object value) {
		// A ValueNode replaces the cached node outright. It is flagged as changed only when it
		// overwrites an existing name; otherwise it keeps its own flag.
		if (value != null && value instanceof ValueNode) {
			ValueNode node = (ValueNode) value;
			if (variableCache.containsKey(name)) {
				node.assignOrder();
				node.resolved = true;
			} else {
				enforceEvictionPolicy();
			}
			variableCache.put(name, value);
			return;
		}
		if (variableCache.containsKey(name)) {
			ValueNode node = (ValueNode) variableCache.get(name);
			node.value = ValueNode.unwrap(value);
			node.resolved = true;
			node.assignOrder();
		} else {
			enforceEvictionPolicy();
			ValueNode node = new ValueNode(value, scope, name);
			node.assignOrder();
			node.resolved = true;
			variableCache.put(name, node);
		}
	}

	public final void recordEntry(VariableRecord record) {
		// Clearing the value keeps only the record's identity in memory, so commit must call
		// setValue before writing the record again.
		record.value = null;
		try {
			persistedVariables.put(record.name, record);
		} catch (Exception ex) {
			throw new CodedException((short) 334,
					"Updating Persistence Status failed.", ex,
					(byte) 3);
		}
	}

	public String toString() {
		return "VariableDataAccess=[_variableValueCache="
				+ variableCache.size() + "]";
	}

}
