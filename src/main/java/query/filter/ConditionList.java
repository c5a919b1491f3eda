/*
 * Holds the top-level conditions that ByteUtils.parseConditions builds from a parsed filter table.
 */
package query.filter;

import app.util.ByteUtils;
import java.util.Hashtable;

public class ConditionList {
	public final Condition[] conditions;
	
	public ConditionList(Hashtable conditions) {
		this.conditions = ByteUtils.parseConditions(conditions);
	}
}
