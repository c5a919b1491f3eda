package synevel.state.base;

/**
 * The base of a state that collects data before handing it on: its id and kind, and whether it
 * holds data of its own that has not been handed on yet.
 */
public class BaseState {
    public final int id;
    public final byte kind;
    /** Set while the state holds data of its own that is not handed on. */
    public boolean pending;

    public BaseState(int id, byte kind) {
        this.id = id;
        this.kind = kind;
    }

    /** Drops the data of its own. */
    public void reset() {
        this.pending = false;
    }

    public boolean needsFlush() {
        return this.pending;
    }
}
