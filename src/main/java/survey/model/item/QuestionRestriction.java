/*
 * Holds one restriction read from a DataInput stream: raw condition and expression bytes, a target
 * question number and a position. The stream constructor reads these in a fixed order, and
 * compareTo orders restrictions by position for sorting.
 */
package survey.model.item;

import app.io.BlobUtils;
import app.list.sort.Orderable;
import app.util.text.buffer.BufferUtils;

import java.io.DataInput;
import java.io.IOException;

/**
 * <p>
 * A restriction of a question: condition, expression
 * and the next question.
 * </p>
 */
public class QuestionRestriction implements Orderable  {
	
/** * * * * * Declarations * * * * * */
	
	public byte[] condition;
	
	public byte[] expression;
	
	public short nextQuestionNo;
	
	public short position;
	
	
/** * * * * * Implementation * * * * * */
	public QuestionRestriction ()  {
		super();
	}
	
	
	@Override
	public int compareTo (final Object other)  {
		// Null or a non-restriction compares as equal (0); otherwise the result is the position
		// difference, e.g. 3 against 5 gives -2.
		return  other == null  ||  !(other instanceof QuestionRestriction)?  0
				:  this.position - ((QuestionRestriction) other).position;
	}
	
	
	
	public QuestionRestriction (DataInput in)  throws IOException  {
		this();
		// Fields must be read in this stream order: condition, expression, next question number,
		// position.
		this.condition = BlobUtils.readBytes(in);
		this.expression = BlobUtils.readBytes(in);
		// Ints are narrowed to short, so values outside the short range wrap.
		this.nextQuestionNo = (short) BlobUtils
				.readInt(in);
		this.position = (short) BlobUtils
				.readInt(in);
	}
	
	
	
	@Override
	public String toString ()  {
		final StringBuffer out = new StringBuffer();
		out
				.append("questionrestriction=[ COND=");
		    BufferUtils
						.appendBytes(this.condition, out, "; EXPR=");
			BufferUtils
						.appendBytes(this.expression, out, "; NQID=");
		    out
						.append(this.nextQuestionNo)
					.append("; POS=")
						.append(this.position)
				.append(']');
		return  out.toString();
	}
}
