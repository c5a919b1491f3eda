/*
 * Wraps the Hashtable that CombinedValueRenderer's layer renderers pass along with each drawn
 * value position.
 */
package app.chart.render;

import java.util.Hashtable;

public final class ValueTableHolder implements CombinedValueRenderer.TableSource {
    public final Hashtable valueMap;

    public ValueTableHolder(Hashtable valueMap) {
        this.valueMap = valueMap;
    }
}
