package app.sidebar;

import app.dataaccess.model.HierarchyKey;
import app.dataaccess.model.PreparedMenuHierarchy;

/**
 * The sidebar item.
 */
public class SidebarItem {

    // Caches the sidebar item info
    public PreparedMenuHierarchy data;

    public boolean selected;

    /**
     * Creates a new SidebarItem instance.
     *
     * @param infoSource the source data for this item
     * @param selected   indicates, if this item is selected
     */
    public SidebarItem(PreparedMenuHierarchy infoSource, boolean selected) {
        this.data = infoSource;
        this.selected = selected;
    }

    /**
     * data must not be null and its key must be a HierarchyKey, or this cast fails.
     */
    public HierarchyKey getSource() {
        return (HierarchyKey) this.data.key;
    }

    /**
     * compact is passed unchanged to displayName.
     */
    public String getLabel(boolean compact) {
        return this.data.displayName(compact);
    }

}
