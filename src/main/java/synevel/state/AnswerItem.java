package synevel.state;

/** One item of an answer (a row of a list or table answer); items of kind 7 store no text. */
public class AnswerItem extends AnswerKey
{
	public final byte kind;

	public AnswerItem(short answerId, String clientKey, String answerText, byte[] extra, byte kind)
	{
		super(answerId, clientKey, answerText, extra);
		this.kind = kind;
	}
}
