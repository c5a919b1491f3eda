/*
 * Base of SQL filter nodes: toSql writes the fragment, collectValues its bind values.
 */
package query.filter;

import java.util.Vector;

public abstract class Condition {
	
	public abstract String toSql(boolean inlineValues);
	public abstract void collectValues(Vector parameters);

}
