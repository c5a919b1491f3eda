/*
 * Holds one branching rule of a question: condition and expression bytes, a target question id and
 * a position. It is filled from a survey model item or read from a DataInput, and compareTo orders
 * instances by position.
 */
package app.synevel.data;

import app.io.BlobUtils;
import app.list.sort.Orderable;
import image.header.StringUtils2;

import java.io.DataInput;
import java.io.IOException;

public class QuestionRestriction implements Orderable {

    public short position;
    public byte[] condition;
    public byte[] expression;
    public short nextQuestionId;

    public QuestionRestriction() {
    }

    /**
     * Both positions are shorts, so their difference always fits in an int; positions 3 and 10
     * give -7. A null or foreign object compares as equal.
     */
    public int compareTo(Object object) {
        if (object == null || !(object instanceof QuestionRestriction)) {
            return 0;
        }
        QuestionRestriction o = (QuestionRestriction) object;
        return position - o.position;
    }

    public String toString() {
        StringBuffer sb = StringUtils2.startBuffer("questionrestriction=[ COND=");
        StringUtils2.appendBytes(condition, sb, "; EXPR=");
        StringUtils2.appendBytes(expression, sb, "; NQID=");
        sb.append(nextQuestionId);
        sb.append("; ");
        sb.append("POS=").append(position).append(']');
        return sb.toString();
    }

    /**
     * This reads the four fields in the order the Question constructor writes a restriction, so
     * the input must be positioned at the start of one entry.
     */
    public QuestionRestriction(DataInput in) throws IOException {
        this.condition = BlobUtils.readBytes(in);
        this.expression = BlobUtils.readBytes(in);
        this.nextQuestionId = (short) BlobUtils.readShort(in);
        this.position = (short) BlobUtils.readShort(in);
    }

    public QuestionRestriction(survey.model.item.QuestionRestriction restriction) {
        this.condition = restriction.condition;
        this.expression = restriction.expression;
        this.nextQuestionId = restriction.nextQuestionNo;
        this.position = restriction.position;
    }
}
