/*
 * Holds one restriction record: a condition blob, an expression blob, the next question number and
 * a position. It is filled by reading a DataInput, by copying the same-named synevel data record,
 * or left empty by the no-argument constructor. compareTo orders instances by position, and
 * toString prints all four fields.
 */
package app.dns.reply;

import app.io.BlobUtils;
import app.list.sort.Orderable;
import image.header.StringUtils2;
import java.io.DataInput;
import java.io.IOException;

public class QuestionRestriction implements Orderable {
	
	/** Условие */
	public byte[] condition;
	
	/** Выражение */
	public byte[] expression;
	
	/** Номер следующего вопроса */
	public short questionId;
	
	/** Позиция */
	public short position;
	
	
	/** Сравнивает по позиции */
	@Override
	public int compareTo(Object o) {
		int value = 0;
		
		if (o != null && o instanceof QuestionRestriction) {
			QuestionRestriction condition = (QuestionRestriction) o;
			// Subtracting two shorts cannot overflow an int. For example, positions 3 and 7 give
			// -4, so this one sorts first. A null or foreign argument compares as equal (0).
			value = this.position - condition.position;
		}// if exists
		
		return value;
	}// compareTo
	
	
	@Override
	public String toString() {
		StringBuffer sbuf = StringUtils2
				.newBuffer("questionrestriction=[ COND=");
		
		StringUtils2.appendField(condition, sbuf, "; EXPR=");
		StringUtils2.appendField(expression, sbuf, "; NQID=");
		
		sbuf.append(questionId);
		sbuf.append("; POS=");
		sbuf.append(position);

		
		return sbuf.append(']').toString();
	}// to String
	
	
	public QuestionRestriction(DataInput input) 
			throws IOException {
		// The read order (condition, expression, questionId, position) is the stored layout and
		// must not change.
		condition = BlobUtils.readBytes(input);
		expression = BlobUtils.readBytes(input);
		// The number is narrowed to short, so values outside the short range wrap.
		questionId = (short) BlobUtils.readNumber(input);
		position = (short) BlobUtils.readNumber(input);

	}// C*
	
	
	public QuestionRestriction(app.synevel.data.QuestionRestriction question) {
		
		// The arrays are shared with the source record, not copied.
		this.condition = question.condition;
		this.expression = question.expression;
		this.questionId = question.nextQuestionId;
		this.position = question.position;

	}// C*

	
	public QuestionRestriction() {
		
	}// C*
	
	
} 
// class
