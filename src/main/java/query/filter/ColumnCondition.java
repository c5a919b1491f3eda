/*
 * Turns one column test into an SQL fragment and the bind values for it. The byte operator selects
 * the comparison: 0 to 5 are =, <>, >, >=, <, <=; 6 to 8 are like, prefix like and suffix like; 9
 * is is null; 10 to 13 are =, like, prefix like and suffix like on lower-cased text; 14 is in over
 * a table of values. validate, run by both constructors, sets filterColumn for the numeric
 * columns. toSql and collectValues must agree: each ? mark written matches one parameter added, in
 * the same order.
 */
package query.filter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ColumnCondition extends Condition {
	public final String columnName;
	/**
	 * True for filter4 to filter6, whose values are bound as Long and inlined unquoted.
	 */
	public boolean filterColumn;
	public final byte operator;
	public final String value;
	/**
	 * Values for operator 14 only; the other constructor leaves it null.
	 */
	public Hashtable values;

	public ColumnCondition(String columnName, byte operator, String value) {
		this.columnName = columnName;
		this.operator = operator;
		// validate reads this.columnName, so the field must be assigned first.
		validate(columnName, operator, value);
		this.value = value;

		// validate accepts a null value, so null is rejected here after the column check.
		if (value == null) {
			throw new IllegalArgumentException("Value cannot be a null value!");
		}
	}

	public ColumnCondition(String columnName, byte operator, Hashtable values) {
		this.columnName = columnName;
		this.operator = operator;

		if (operator != 14) {
			throw new IllegalArgumentException("Table of values are allowed only with IN operation.");
		}
		validate(columnName, operator, values);
		this.values = values;
		// value must be non-null because toSql computes its default inline text from it before
		// looking at the operator.
		this.value = "";
	}

	@Override
	public void collectValues(Vector parameters) {
		// Adds parameters matching the ? marks toSql writes: numeric columns get a Long, the like
		// forms get the % wildcards toSql would otherwise inline, and 9 adds nothing.
		switch (operator) {
		case 2:
		case 3:
		case 4:
		case 5:
			if (filterColumn) {
				parameters.add(new Long(value));
			} else {
				parameters.add(value);
			}
			break;
		case 0:
		case 1:
			if (filterColumn) {
				parameters.add(new Long(value));
			} else {
				parameters.add(value);
			}
			break;
		case 10:
			if (filterColumn) {
				parameters.add(new Long(value));
			} else {
				parameters.add(value);
			}
			break;
		case 6:
			parameters.add(value);
			break;
		case 7:
			parameters.add(value + "%");
			break;
		case 8:
			parameters.add("%" + value);
			break;
		case 11:
			parameters.add(value);
			break;
		case 12:
			parameters.add(value + "%");
			break;
		case 13:
			parameters.add("%" + value);
			break;
		case 14:
			// Walks the same elements() order that toSql uses, so while the table is unchanged
			// between the calls each value meets its own ? mark.
			Enumeration keys = values.elements();

			while (keys.hasMoreElements()) {
				parameters.add(keys.nextElement());
			}
		}
	}

	@Override
	public String toSql(boolean inlineValues) {
		StringBuffer sb = new StringBuffer();
		// Comparisons 2 to 5 keep this default, inlining text values quoted and numbers as is.
		String eval = inlineValues ? (filterColumn ? value.toString() : "'" + escapeQuotes(value) + "'") : " ? ";
		String ecolumnName = columnName;
		String condition = null;

		// Example: column filter1, operator 7, value "ab": inline gives "filter1 like 'ab%' ESCAPE
		// '\'", otherwise "filter1 like  ?  ESCAPE '\'" with "ab%" collected as the parameter.
		switch (this.operator) {
		case 1:
			condition = " <> ";
			if (!filterColumn && inlineValues) {
				eval = "'" + escapeQuotes(value) + "'";
			}
			break;
		case 0:
			condition = " = ";
			if (!filterColumn && inlineValues) {
				eval = "'" + escapeQuotes(value) + "'";
			}
			break;
		case 9:
			condition = " is null ";
			eval = "";
			break;
		case 2:
			condition = " > ";
			break;
		case 3:
			condition = " >= ";
			break;
		case 4:
			condition = " < ";
			break;
		case 5:
			condition = " <=";
			break;
		case 6:
			condition = " like ";
			if (inlineValues) {
				eval = "'" + escapeQuotes(value) + "'";
			}
			// Declares backslash as the like escape character, so a backslash in the value makes
			// the next % or _ literal.
			eval += " ESCAPE '\\'";
			break;
		case 7:
			condition = " like ";
			if (inlineValues) {
				eval = "'" + escapeQuotes(value) + "%'";
			}
			eval += " ESCAPE '\\'";
			break;
		case 8:
			condition = " like ";
			if (inlineValues) {
				eval = "'%" + escapeQuotes(value) + "'";
			}
			eval += " ESCAPE '\\'";
			break;
		case 10:
			if (inlineValues) {
				eval = "lower('" + escapeQuotes(value) + "')";
			} else {
				eval = "lower(?)";
			}
			// Both sides are lower-cased so the comparison ignores case.
			ecolumnName = "lower(" + columnName + ")";
			condition = " = ";
			break;
		case 11:
			if (inlineValues) {
				eval = "lower('" + escapeQuotes(value) + "')";
			} else {
				eval = "lower(?)";
			}
			ecolumnName = "lower(" + columnName + ")";
			condition = " like ";
			eval += " ESCAPE '\\'";
			break;
		case 12:
			if (inlineValues) {
				eval = "lower('" + escapeQuotes(value) + "%')";
			} else {
				eval = "lower(?)";
			}
			ecolumnName = "lower(" + columnName + ")";
			condition = " like ";
			eval += " ESCAPE '\\'";
			break;
		case 13:
			if (inlineValues) {
				eval = "lower('%" + escapeQuotes(value) + "')";
			} else {
				eval = "lower(?)";
			}
			ecolumnName = "lower(" + columnName + ")";
			condition = " like ";
			eval += " ESCAPE '\\'";

			break;
		case 14:

			Enumeration keys = values.elements();
			boolean first = true;
			// One entry per element: quoted literals for text columns when inlining, else ? marks;
			// three values give " ( ?, ?, ? )".
			eval = " (";
			while (keys.hasMoreElements()) {
				if (!first) {
					eval += ",";
				}
				first = false;
				Object key = keys.nextElement();
				if (!filterColumn && inlineValues) {
					eval += " '" + escapeQuotes(key) + "'";
				} else {
					eval += " ?";
				}
			}
			eval += " )";
			condition = " in ";
			break;
		default:
			condition = "";
		}

		return sb.append(ecolumnName).append(condition).append(eval).toString();
	}

	// doubles single quotes so an inlined value stays one SQL literal
	private static String escapeQuotes(Object text) {
		// For example O'Brien becomes O''Brien.
		return String.valueOf(text).replace("'", "''");
	}

	/**
	 * Case-insensitive: key, description and filter1 to filter3 are text columns; filter4 to
	 * filter6 are numeric, reject operators 6 to 8 and 10 to 13, and need a value Long.parseLong
	 * accepts unless the operator is 9 or the value is a Hashtable. Any other name throws
	 * IllegalArgumentException. Example: Filter5 with "12x" throws, with "12" passes.
	 */
	public final void validate(String columnName, byte operator, Object values) {
		if (this.columnName.equalsIgnoreCase("key") || this.columnName.equalsIgnoreCase("description") || this.columnName.equalsIgnoreCase("filter1") || this.columnName.equalsIgnoreCase("filter2")
				|| this.columnName.equalsIgnoreCase("filter3")) {

			this.filterColumn = false;
		} else if (!this.columnName.equalsIgnoreCase("filter4") && !this.columnName.equalsIgnoreCase("filter5") && !this.columnName.equalsIgnoreCase("filter6")) {

			throw new IllegalArgumentException("Unkown column '" + columnName + "'. Should be one of 'key', 'description', 'filter1', 'filter2', 'filter3', 'filter4', 'filter5', 'filter6'.");
		} else {
			filterColumn = true;
			if (operator == 6 || operator == 7 || operator == 8 || operator == 10 || operator == 12 || operator == 13 || operator == 11) {
				throw new IllegalArgumentException("String operations are not allowed for numeric column '" + this.columnName + "'");
			}
			if (operator != 9 && values != null && !(values instanceof Hashtable)) {
				try {
					Long.parseLong(values.toString());
				} catch (Throwable e) {
					throw new IllegalArgumentException("Expected numeric value, buf found '" + values + "' for column " + this.columnName);
				}
			}
		}
	}
}
