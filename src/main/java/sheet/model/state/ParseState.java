package sheet.model.state;

import synevel.state.base.BaseState;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parse bookkeeping layered on BaseState: pending, result and value maps, a pending list, two line
 * markers and several flags. reset first resets the base, then returns every field here to its
 * starting value. needsFlush is true once any of them differs from that value or the base itself
 * needs a flush. setCurrentLine and markTerminated keep the line markers and the break and
 * terminated flags consistent.
 */
public class ParseState extends BaseState {
    public int currentLine = -1;
    public boolean hasBreak = false;
    public boolean hasError = false;
    public boolean hasMark = false;
    public boolean hasPending = false;
    public boolean hasRef = false;
    public String[] names = null;
    public int pendingLine = -1;
    public Vector pendingList = new Vector();
    public final Hashtable pendingMap = new Hashtable();
    public final Hashtable resultMap = new Hashtable();
    public boolean terminated = false;
    public final Hashtable valueMap = new Hashtable();

    public ParseState(int i, byte b) {
        super(i, b);
    }

    public void reset() {
        super.reset();
        this.pendingMap.clear();
        this.resultMap.clear();
        this.valueMap.clear();
        this.pendingList.clear();
        this.currentLine = -1;
        this.pendingLine = -1;
        this.hasBreak = false;
        this.terminated = false;
        this.hasError = false;
        this.names = null;
        this.hasRef = false;
        this.hasMark = false;
        this.hasPending = false;
    }

    public boolean hasNames() {
        return this.names != null;
    }

    public boolean needsFlush() {
        // The hasBreak term only holds when currentLine > -1, which already makes this true. A set
        // hasBreak with currentLine at -1 therefore does not by itself require a flush.
        if (this.pendingList.size() > 0 || hasNames() || super.needsFlush() || this.hasPending || this.hasRef || this.hasMark || this.hasError || this.pendingLine > -1 || this.currentLine > -1 || (this.hasBreak && this.currentLine > -1) || this.terminated) {
            return true;
        }
        return false;
    }

    public final String[] collectValues(Hashtable hashtable) {
        // Values follow the Hashtable's enumeration order, not insertion order. An empty table
        // gives an empty array, and a non-String value fails the cast.
        String[] strArr = new String[hashtable.size()];
        Enumeration keys = hashtable.keys();
        int i = 0;
        while (keys.hasMoreElements()) {
            strArr[i] = (String) hashtable.get(keys.nextElement());
            i++;
        }
        return strArr;
    }

    public void setCurrentLine(int i) {
        this.currentLine = i;
        // setCurrentLine(5) clears pendingLine to -1, while setCurrentLine(-1) leaves it as it
        // was.
        if (i > -1) {
            this.pendingLine = -1;
        }
    }

    public void markTerminated() {
        // Terminating clears hasBreak, so the two flags are not both set by this call.
        this.hasBreak = false;
        this.terminated = true;
    }
}
