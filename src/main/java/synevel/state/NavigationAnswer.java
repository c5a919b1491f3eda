package synevel.state;

public class NavigationAnswer
{
	public final Answer preparedAnswer;

	// Value of the prepared answer, read once on construction.
	public final String text;

	public final boolean replaceable;

	// The same answer, its key and flag under the names the screen models read: a temporary
	// selection is undone when it is cleared.
	public final Answer answer;
	public final String key;
	public final boolean temporary;

	// Wrap a prepared answer, which must not be null.
	public NavigationAnswer(Answer answer,
		boolean replaceBoxContentWithValue) throws IllegalStateException
	{
		super();
		// Rejected early so later reads of preparedAnswer need no null check.
		if(answer == null)
		{
			throw new IllegalStateException("Initializing the "
				+ "NavigationAnswer with preparedAnswer null is not allowed.");
		}
		this.preparedAnswer = answer;
		text = answer.getValue();
		this.replaceable = replaceBoxContentWithValue;
		this.answer = answer;
		this.key = answer.getKey();
		this.temporary = replaceBoxContentWithValue;
	}
}
