/*
 * Extends ObjectQuery with getters for start-side and end-side Insets.
 */
package app.layout.view;

import app.api.query.ObjectQuery;
import app.layout.style.Insets;

public interface InsetsProvider extends ObjectQuery {

    Insets getStartInsets();

    Insets getEndInsets();
}
