package synevel.state;

import java.util.Hashtable;
import java.util.Vector;

/** The answers that a screen hands on to be stored as one reply, with the values to substitute in their texts. */
public class AnswerGroup
{
	/** The answers (AnswerKey, or AnswerItem for items), in screen order. */
	public final Vector answers;

	/** The values that placeholders in the answer texts are replaced with. */
	public final Hashtable substitutions;

	public AnswerGroup(Vector answers, Hashtable substitutions)
	{
		this.answers = answers;
		this.substitutions = substitutions;
	}
}
