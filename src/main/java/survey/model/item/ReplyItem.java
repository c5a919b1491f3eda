package survey.model.item;

import image.header.StringUtils2;

/**
 * <p>
 * Stores a single answer for a specific
 * question.
 * </p>
 */
public class ReplyItem  {
	
	
	
	/** * * * * * Declarations * * * * * */
	
	/** The numeric ID of the answer */
	public short answerId;

	/** The clientKey of the respective answer, stored as bytes */
	public byte[] clientKey;


	/** The reply text, stored as bytes */
	public byte[] replyText;

	/** The type of reply */
	public byte answerType;
	
	
	

	
	
	/** * * * * * Implementation * * * * * */
	
	@Override
	public String toString ()  {
		// Client key and reply text are byte arrays and are shown as text. The answer type appears
		// as its numeric value.
		final StringBuffer b = new StringBuffer()
			.append("replyitem=[")
				.append("ASID=")
					.append(this.answerId)
				.append("; CKEY=")
					.append(StringUtils2.toText(clientKey))
				.append("; ATYP=")
					.append(String.valueOf(this.answerType))
				.append("; RTXT=")
					.append(StringUtils2.toText(replyText))
			.append(']');

		return b.toString();
	}
}
