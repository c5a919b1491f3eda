/*
 * Builds a display record from a flagged reply: with a cipher it decodes the reply's names and
 * header, and without one it leaves no parts and marks both texts as encrypted.
 */
package app.dataaccess.model;

import app.crypto.mode.CipherMode;
import app.dns.reply.FlaggedSynevel;

public class AnswerInfo
{
	// Fields ---------------------------------------------------------------

	public final String text;
	public final String[] parts;
	public final String joinedText;
	public final int answerCode;
	public boolean hidden;

	// Generate an instance of AnswerInfo from a reply.
	public AnswerInfo(FlaggedSynevel ans, CipherMode cipher)
	{
		super();
		answerCode = ans.muid;
		if(cipher != null)
		{
			parts = ans.decodeNames(cipher);
			text = ans.decodeHeader(cipher);
			StringBuffer buff = new StringBuffer();
			for(int i = 0; i < parts.length; ++i)
			{
				buff.append(parts[i]);
				// Hyphens go only between parts, so {"a","b","c"} joins to "a-b-c" and an empty
				// array to "".
				if(i + 1 != parts.length)
				{
					buff.append("-");
				}
			}
			joinedText = buff.toString();
		}
		else
		{
			parts = new String[0];
			text = joinedText = "ENCRYPTED";
		}
		hidden = ans.retry;
	}
}
