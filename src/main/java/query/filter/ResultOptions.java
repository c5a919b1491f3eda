/*
 * Reads the result, order, limit and offset entries of a parsed options table into flags, sort
 * columns and paging values. result picks all, count, description or one of filter1 to filter6;
 * order builds rows of column and direction; limit and offset accept Long or String numbers. The
 * blocks run in this order because offset is only accepted after limit has set hasPaging.
 */
package query.filter;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;

public class ResultOptions {
	/**
	 * One flag per filter column, filter1 at index 0; read through isFetchFilter.
	 */
	public final boolean fetchFilters[] = new boolean[6];
	public boolean fetchAll = false;
	public boolean fetchCount = false;
	/**
	 * -1 means no limit was given or its value was neither Long nor String.
	 */
	public int limit = -1;
	public int offset = 0;
	public boolean fetchDescription = false;
	/**
	 * Row i holds the column name and direction of the i-th sort key; null when no order entry was
	 * given.
	 */
	public String[][] orderColumns;
	public boolean hasPaging = false;

	public ResultOptions(Hashtable options) {
		if (options.containsKey("result")) {
			String colume = (String) options.get("result");

			// A missing, empty or "all" result fetches everything; the rest is matched
			// case-insensitively because the value is lower-cased first. Any other value sets no
			// flag.
			if (colume == null || colume.equals("") || colume.equalsIgnoreCase("all")) {
				fetchAll = true;
			} else if ((colume = colume.toLowerCase()).equals("count")) {
				fetchCount = true;
			} else if (colume.equals("description")) {
				fetchDescription = true;
			} else if (colume.startsWith("filter")) {
				// "filter3" gives "3" and sets fetchFilters[2]; "filter" or "filterx" fail
				// parseInt and "filter7" fails the range check, all reported as an unknown column.
				String index = colume.substring("filter".length());

				try {
					int i = Integer.parseInt(index);

					if (i < 1 || i > 6) {
						throw new IllegalArgumentException("Unkown column '" + colume + "'. Must be one of 'all', 'count', 'description', 'filter1', ..., 'filter6'");
					}
					fetchFilters[i - 1] = true;
				} catch (Throwable e) {
					throw new IllegalArgumentException("Unkown column '" + colume + "'. Must be one of 'all', 'count', 'description', 'filter1', ..., 'filter6'");
				}
			}
		}

		if (options.containsKey("order")) {
			int index;
			Hashtable table = (Hashtable) options.get("order");

			// Creates String[size][2]; each row is then replaced by the pair for its key's index.
			// Example: {"0":{"key":"desc"},"1":{"filter2":"asc"}} gives
			// [["key","desc"],["filter2","asc"]].
			orderColumns = (String[][]) Array.newInstance(String.class, new int[] { table.size(), 2 });
			Enumeration keys = table.keys();

			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				Hashtable values = (Hashtable) table.get(key);
				// A key that is not a number throws NumberFormatException, and one outside
				// 0..size-1 fails at the array store.
				index = Integer.parseInt(key);
				String[] orderBy = new String[2];
				Enumeration e2 = values.keys();

				if (!e2.hasMoreElements()) {
					throw new IllegalArgumentException("Wrong column specification.");
				}
				String columnName = (String) e2.nextElement();
				String order = (String) values.get(columnName);

				if (!isOrderColumn(columnName)) {
					throw new IllegalArgumentException("Unkown column '" + columnName + "'. Should be one of 'key', 'description', 'filter1', 'filter2', 'filter3', 'filter4', 'filter5', 'filter6'.");
				}
				if (!isSortDirection(order)) {
					throw new IllegalArgumentException("Unkown order '" + order + "' for column " + columnName + ". Should be one of 'asc', 'desc'.");
				}
				orderBy[0] = columnName;
				orderBy[1] = order;
				// Each order entry must name exactly one column.
				if (e2.hasMoreElements()) {
					throw new IllegalArgumentException("Wrong column specification: " + e2.nextElement());
				}
				orderColumns[index] = orderBy;
			}
		}

		if (options.containsKey("limit")) {
			try {
				Object limit = options.get("limit");

				// JSON numbers arrive as Long and are narrowed with intValue; any other type
				// leaves limit at -1 yet still turns paging on.
				if (limit != null && limit instanceof Long) {
					this.limit = ((Long) limit).intValue();
				} else if (limit != null && limit instanceof String) {
					this.limit = Integer.parseInt((String) limit);
				}
			} catch (Throwable e) {
				throw new IllegalArgumentException("Illegal limit specified - '" + options.get("limit") + "'. In must be integer value");
			}
			hasPaging = true;
		}

		if (options.containsKey("offset")) {
			if (!hasPaging) {
				throw new IllegalArgumentException("Cannot use offset without limit.");
			}
			try {
				Object limit = options.get("offset");

				if (limit != null && limit instanceof Long) {
					this.offset = ((Long) limit).intValue();
				} else if (limit != null && limit instanceof String) {
					this.offset = Integer.parseInt((String) limit);
				}
			} catch (Throwable e) {
				throw new IllegalArgumentException("Illegal offset specified - '" + (String) options.get("offset") + "'. In must be integer value");
			}
		}
	}

	private static boolean isOrderColumn(String name) {
		if (name == null) {
			return false;
		}
		if (name.equalsIgnoreCase("key") || name.equalsIgnoreCase("description")) {
			return true;
		}
		for (int i = 1; i <= 6; i++) {
			if (name.equalsIgnoreCase("filter" + i)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null, blank, asc and desc in any case are accepted; the value is stored untrimmed.
	 */
	private static boolean isSortDirection(String order) {
		if (order == null) {
			return true;
		}
		String trimmed = order.trim();
		return trimmed.length() == 0 || trimmed.equalsIgnoreCase("asc") || trimmed.equalsIgnoreCase("desc");
	}

	/**
	 * Takes the 1-based filter number; numbers outside 1 to 6 give false.
	 */
	public boolean isFetchFilter(int i) {
		if (i >= 1 && i <= 6) {
			return fetchFilters[i - 1];
		}
		return false;
	}

	@Override
	public String toString() {
		String filters;
		if (fetchFilters != null) {
			StringBuffer sb = new StringBuffer("[");
			for (int i = 0; i < fetchFilters.length; i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(fetchFilters[i]);
			}
			filters = sb.append("]").toString();
		} else {
			filters = null;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("Result [fetchFilter=").append(filters).append(", fetchAll=").append(fetchAll).append(", fetchCount=")
				.append(fetchCount).append(", limit=").append(limit).append(", offset=").append(offset).append(", fetchDescription=").append(fetchDescription).append(", hasPaging=").append(hasPaging)
				.append("]");
		return builder.toString();
	}
}
