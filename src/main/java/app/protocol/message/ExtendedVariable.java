/*
 * Sets the inherited name, type, sequence and data fields of a MelVariable in a single constructor
 * call.
 */
package app.protocol.message;

import survey.model.item.MelVariable;

public class ExtendedVariable extends MelVariable {
    public ExtendedVariable(java.lang.String varName, short typeVal, long seqVal, byte[] dataVal) {
        super();
        name = varName;
        type = typeVal;
        sequence = seqVal;
        data = dataVal;
    }
}
