/*
 * Combines child conditions with and (operator 0), or (1) or not (2), rendering them inside
 * parentheses and collecting their parameters in the same child order. For and/or the argument
 * table is keyed by "0" to "n-1", each entry must parse to exactly one condition, and the key
 * decides its slot; for not, the whole table is parsed as the child list.
 */
package query.filter;

import app.util.ByteUtils;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LogicalCondition extends Condition {

	public final Condition[] conditions;
	public final byte operator;

	public LogicalCondition(byte operator, Hashtable argument) {
		this.operator = operator;

		// negation takes the whole table as its condition list
		if (operator == 2) {
			conditions = ByteUtils.parseConditions(argument);
		} else {
			Enumeration keys = argument.keys();
			int size = argument.size();

			if (size <= 0) {
				throw new IllegalArgumentException("Logical operation should contain at least one column condition.");
			}
			// Slots follow the numeric keys, not Hashtable iteration order, so the SQL keeps the
			// order given in the input.
			conditions = new Condition[size];

			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				int index;

				try {
					index = Integer.parseInt(key);
				} catch (Throwable e) {
					throw new IllegalArgumentException("Expected enumerated logical or column conditions, but found key '" + key + "'");
				}

				// Keys must lie in 0..size-1; with three entries, key "3" throws.
				if (index < 0 || index >= size) {
					throw new IllegalArgumentException("Illegal index " + index + " out of bounds (0, " + (size - 1) + ")");
				}
				Hashtable item = (Hashtable) argument.get(key);
				Condition[] entry = ByteUtils.parseConditions(item);

				if (entry.length != 1) {
					StringBuffer sb = new StringBuffer();

					for (int j = 0; j < entry.length; j++) {
						sb.append(entry[j].toString()).append("; ");
					}
					throw new IllegalArgumentException("Expected single entry for condition " + key + " but found " + entry.length + " : " + (sb.toString()));
				}
				conditions[index] = entry[0];
			}
		}
	}

	@Override
	public void collectValues(Vector parameters) {
		for (int i = 0; i < conditions.length; i++) {
			conditions[i].collectValues(parameters);
		}
	}

	@Override
	public String toSql(boolean inlineValues) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < conditions.length; i++) {
			if (i != 0) {
				// Not joins its children with and, giving not ( a and b ).
				switch (operator) {
				case 0:
					sb.append(" and ");
					break;
				case 1:
					sb.append(" or ");
					break;
				case 2:
					sb.append(" and ");
					break;
				}
			}
			Condition cond = conditions[i];
			sb.append(cond.toSql(inlineValues));
		}
		// Example: operator 1 over a and b gives " ( a or b ) "; any other operator yields an
		// empty string.
		switch (operator) {
		case 0:
			return " ( " + sb.toString() + " ) ";
		case 1:
			return " ( " + sb.toString() + " ) ";
		case 2:
			return " not ( " + sb.toString() + " ) ";
		}
		return "";
	}
}
