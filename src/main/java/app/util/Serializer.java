package app.util;

import app.crypto.mode.CipherMode;
import app.data.sqlite.MasterdataDao;
import app.dataaccess.DataAccessManager;
import app.dns.reply.MasterdataRecord;
import app.storage.codec.Codec;
import app.variables.MelDataAccess;
import app.variables.VariableStore;
import image.header.SlicingDataInputStream;
import query.filter.ConditionList;
import query.filter.ResultOptions;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The script session: its variables (through the VariableStores of a MelDataAccess), the
 * temporary and label slots of a run, value paths into nested Hashtables, masterdata lookups and
 * its message log. No script format is
 * known, so members that read script code (invoke, readValue, readNamedValue, writeValue) fail
 * with "cannot run script", which their callers report as any failed run.
 */
public class Serializer {

	public final MelDataAccess variables;
	/** Temporary slots of the run, by index */
	public final Hashtable tags = new Hashtable();
	/** Label slots of the run, by index */
	public final Hashtable labels = new Hashtable();
	public final MasterdataDao masterdata;
	public final Codec codec;
	/** The cipher of the masterdata values */
	public final CipherMode masterdataCipher;
	/** Messages logged by the session, in order */
	public final Vector messages = new Vector();
	/** Data access of the synevel that this run serves, handed to the web view */
	public DataAccessManager properties;

	public Serializer(MelDataAccess variables, MasterdataDao masterdata, Codec codec, CipherMode masterdataCipher) {
		super();
		this.variables = variables;
		this.masterdata = masterdata;
		this.codec = codec;
		this.masterdataCipher = masterdataCipher;
	}

	public Object getValue(String key) {
		return variables.primaryStore.getVariable(key);
	}

	public Object getScopedValue(String key, String scope) {
		VariableStore store = variables.getStore(scope);
		return store == null ? null : store.getVariable(key);
	}

	public void setValue(String key, Object value) {
		variables.primaryStore.setVariable(key, value);
	}

	public void setScopedValue(String key, Object value, String scope) {
		VariableStore store = variables.getStore(scope);
		if (store == null) {
			throw new IllegalStateException("no variables of " + scope);
		}
		store.setVariable(key, value);
	}

	/**
	 * Runs a script function with the arguments.
	 */
	public Object invoke(byte[] code, Object[] args) throws Exception {
		throw new IllegalStateException("cannot run script");
	}

	public void registerTag(short index, ValueNode node) {
		tags.put(Short.valueOf(index), node);
	}

	public void registerLabel(short index, ValueNode node) {
		labels.put(Short.valueOf(index), node);
	}

	public void registerGlobal(String name, ValueNode node) {
		variables.primaryStore.setVariable(name, node);
	}

	public Object writeValue(SlicingDataInputStream code, Object container, Object value, boolean isResolved, boolean commit) throws Exception {
		throw new IllegalStateException("cannot run script");
	}

	public Object readValue(SlicingDataInputStream code, Object container, boolean isResolved) throws Exception {
		throw new IllegalStateException("cannot run script");
	}

	public Object readNamedValue(SlicingDataInputStream code, Object container, boolean isResolved, Vector names) throws Exception {
		throw new IllegalStateException("cannot run script");
	}

	/**
	 * Puts value into the nested Hashtables of container at path (from level on) and returns the
	 * container, a new one where there was none; a null value removes the entry.
	 */
	public Object assignPath(Object container, Object value, boolean isResolved, String[] path, int level) {
		if (path == null || level >= path.length) {
			return value;
		}
		Hashtable table = container instanceof Hashtable ? (Hashtable) container : new Hashtable();
		Object child = assignPath(table.get(path[level]), value, isResolved, path, level + 1);
		if (child == null) {
			table.remove(path[level]);
		} else {
			table.put(path[level], child);
		}
		return table;
	}

	/**
	 * The value at path (from level on) in the nested Hashtables of container; null where the
	 * path ends early.
	 */
	public Object lookupPath(Object container, String[] path, int level) {
		if (path == null || level >= path.length) {
			return container;
		}
		if (!(container instanceof Hashtable)) {
			return null;
		}
		return lookupPath(((Hashtable) container).get(path[level]), path, level + 1);
	}

	/**
	 * Queries a masterdata pool: conditions and options are the parsed tables that ConditionList
	 * and ResultOptions read. Whole records (result "all") come back as the tables of toRow.
	 */
	public Object searchTable(Long poolId, String poolGroup, Hashtable conditions, Hashtable options) {
		try {
			Object result = masterdata.queryMasterdata(poolId.longValue(), poolGroup, new ConditionList(conditions), new ResultOptions(options));
			if (result instanceof Hashtable) {
				Enumeration keys = ((Hashtable) result).keys();
				while (keys.hasMoreElements()) {
					Object key = keys.nextElement();
					Object row = ((Hashtable) result).get(key);
					if (row instanceof MasterdataRecord) {
						((Hashtable) result).put(key, toRow((MasterdataRecord) row));
					}
				}
			}
			return result;
		} catch (Exception e) {
			throw new IllegalStateException("masterdata query failed", e);
		}
	}

	/**
	 * The masterdata record of the key as toRow gives it; null when there is none.
	 */
	public Object readKeyRecord(Long poolId, String key) {
		try {
			MasterdataRecord record = masterdata.findRecord(poolId.longValue(), key);
			return record == null ? null : toRow(record);
		} catch (Exception e) {
			throw new IllegalStateException("masterdata record unreadable", e);
		}
	}

	/**
	 * A masterdata record as scripts read it: its key, group, filters and description under their
	 * column names and its decrypted value under "data".
	 */
	public Hashtable toRow(MasterdataRecord record) throws Exception {
		record.decryptData(codec, masterdataCipher);
		Object[] columns = {"key", record.key, "poolGroup", record.poolGroup, "filter1", record.filter1, "filter2", record.filter2,
				"filter3", record.filter3, "filter4", record.filter4, "filter5", record.filter5, "filter6", record.filter6,
				"description", record.description, "data", record.value};
		Hashtable row = new Hashtable();
		for (int i = 0; i < columns.length; i += 2) {
			if (columns[i + 1] != null) {
				row.put(columns[i], columns[i + 1]);
			}
		}
		return row;
	}

	/**
	 * All keys that key stands for: each placeholder of pieces in it is replaced by each of the
	 * placeholder's values in turn. The keys map to themselves.
	 */
	public Hashtable expandKeys(Hashtable pieces, String key) {
		Vector keys = new Vector();
		keys.addElement(key);
		Enumeration placeholders = pieces.keys();
		while (placeholders.hasMoreElements()) {
			String placeholder = (String) placeholders.nextElement();
			Hashtable values = (Hashtable) pieces.get(placeholder);
			Vector expanded = new Vector();
			for (int i = 0; i < keys.size(); i++) {
				String k = (String) keys.elementAt(i);
				int at = k.indexOf(placeholder);
				if (at < 0) {
					expanded.addElement(k);
					continue;
				}
				Enumeration e = values.keys();
				while (e.hasMoreElements()) {
					expanded.addElement(k.substring(0, at) + e.nextElement() + k.substring(at + placeholder.length()));
				}
			}
			keys = expanded;
		}
		Hashtable result = new Hashtable();
		for (int i = 0; i < keys.size(); i++) {
			result.put(keys.elementAt(i), keys.elementAt(i));
		}
		return result;
	}

	/**
	 * Logs a message of the session, with its detail when there is one.
	 */
	public void logMessage(String message, Object detail) {
		messages.addElement(detail == null ? message : message + " " + detail);
	}

	/**
	 * The parts of text between the separators; an empty text gives no parts.
	 */
	public static Vector split(String text, String separator) {
		Vector parts = new Vector();
		if (text == null || text.length() == 0) {
			return parts;
		}
		int start = 0;
		int at;
		while ((at = text.indexOf(separator, start)) >= 0) {
			parts.addElement(text.substring(start, at));
			start = at + separator.length();
		}
		parts.addElement(text.substring(start));
		return parts;
	}

	/**
	 * The index-th part of text between the separators; "" past the last part.
	 */
	public static String getToken(String text, String separator, long index) {
		Vector parts = split(text, separator);
		return index < parts.size() ? (String) parts.elementAt((int) index) : "";
	}
}
