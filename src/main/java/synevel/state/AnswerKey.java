package synevel.state;

/**
 * Identifies one answer of a question: the answer id from the question definition, the client key
 * that tells apart several answers given to the same definition, the answer text and optional extra
 * bytes (an image, a scan).
 */
public class AnswerKey
{
	public short answerId;

	public String clientKey;

	public String answerText;

	public byte[] extra;

	public AnswerKey(short answerId, String clientKey, String answerText, byte[] extra)
	{
		this.answerId = answerId;
		this.clientKey = clientKey;
		this.answerText = answerText;
		this.extra = extra;
	}

	/** The key under which the answer is kept in an answer table. */
	public String getKey()
	{
		return buildKey(answerId, clientKey);
	}

	public String getValue()
	{
		return answerText;
	}

	public short getId()
	{
		return answerId;
	}

	public String getName()
	{
		return clientKey;
	}

	public String getText()
	{
		return answerText;
	}

	public String getValueText()
	{
		return getValue();
	}

	public String getDisplayValue()
	{
		return getValue();
	}

	public String getLabel()
	{
		return answerText;
	}

	public String getDescriptionText()
	{
		return clientKey;
	}

	/** Joins answer id and client key into one table key; a null client key counts as empty. */
	public static String buildKey(short answerId, String clientKey)
	{
		return answerId + "/" + (clientKey == null ? "" : clientKey);
	}

	public static String build(short answerId, String clientKey)
	{
		return buildKey(answerId, clientKey);
	}

	public static String of(short answerId, String clientKey)
	{
		return buildKey(answerId, clientKey);
	}
}
