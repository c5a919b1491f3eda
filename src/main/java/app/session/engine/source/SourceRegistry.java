package app.session.engine.source;

import java.util.Hashtable;

/**
 * External event sources of the session controller, keyed by source id: the sources whose events
 * are accepted (pending, see addPending/removePending) and those whose type-0 event is being
 * handled right now (inProgress).
 */
public class SourceRegistry {
   public final Hashtable inProgress = new Hashtable();
   public final Hashtable pending = new Hashtable();
}
