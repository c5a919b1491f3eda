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

	/** The values of the answers, joined by new lines. */
	public String getLabel()
	{
		StringBuffer label = new StringBuffer();
		for (int i = 0; i < answers.size(); i++)
		{
			Object answer = answers.elementAt(i);
			String value = answer instanceof AnswerKey ? ((AnswerKey) answer).getValue() : String.valueOf(answer);
			if (value != null)
			{
				if (label.length() > 0)
				{
					label.append('\n');
				}
				label.append(value);
			}
		}
		return label.toString();
	}
}
