/*
 * Declares the queries a table screen answers, on top of SyncEventHandler and InsetsProvider.
 * These cover row and column counts, offset and sizes, per-index texts, icons, styles and
 * renderers, selection and model state, and edge and border styles. getOrientation is the only
 * method with a body. It returns getPrimary(), which comes from an inherited interface, so cells
 * follow the screen's primary style unless an implementation overrides it.
 */
package app.layout.view;

import app.controller.event.SyncEventHandler;
import app.dataaccess.model.AnswerStore;
import app.dataaccess.model.HierarchyKey;
import app.dataaccess.model.PreparedQuestionSynevel;
import app.error.input.KeyListener;
import app.layout.style.Orientation;

public interface GridView extends SyncEventHandler, InsetsProvider {

    Object getItem2(int flags);

    Object getValueAt(int index);

    Object getOwner(int index);

    Object getElement(int i);

    Object getCellAt(int index);

    boolean isSorted();

    Object getSelection();

    int getRowCount();

    int getColumnCount();

    int getOffset();

    int getRowHeight();

    int getColumnWidth();

    AnswerStore getCellStyle(int index);

    String getCaptionAt(int index);

    String getHeaderText(int index);

    String getName(int index);

    String getCaption();

    String getShortLabel(int index);

    String getTooltip(int index);

    int getIndex(int index);

    String getTitleAt(int index);

    String getHint(int index);

    String getSubtitle(int index);

    String getFooterText(int index);

    HierarchyKey getTextStyle(int index);

    String getSummary(int index);

    Object getIconAt(int index);

    PreparedQuestionSynevel getCellRenderer(int index);

    String getDescription();

    String getRowLabel(int index);

    boolean isEditable();

    boolean isFocused();

    boolean isHighlighted();

    Object getModel();

    Object getState();

    String getLabelAt(int index);

    boolean isScrollable();

    boolean hasHeader();

    /**
     * These nine Orientation getters for edges and borders are all abstract, so each
     * implementation must supply every one, unlike getOrientation.
     */
    Orientation getBorderStyle();

    Orientation getRightEdge();

    /**
     * Returns Orientation here but int in Metrics, so no single class can implement both GridView
     * and Metrics.
     */
    Orientation getBorderColor();

    Orientation getLeftEdge();

    Orientation getOutline();

    Orientation getCorner();

    Orientation getSpacer();

    Orientation getBackground();

    Orientation getBorder();
    /**
     * Text style of the table's cells: the theme's primary text style.
     */
    default Orientation getOrientation() {
        return getPrimary();
    }

    Object setCellAt(int params, boolean visible);

    int[] computeSizes(int keys, int attrs, KeyListener handler);

    Object getRowAt(int index);

    int getEntryCount();

    boolean isRtl();

    String getRightButtonText();
}
