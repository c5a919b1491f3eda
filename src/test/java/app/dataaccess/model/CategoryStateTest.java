package app.dataaccess.model;

import app.dns.reply.Synevel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The main menu's category tree: forms are filed under their category path, hidden ones apart. */
public class CategoryStateTest {

    static Synevel form(int muid, boolean hidden) {
        Synevel s = new Synevel();
        s.muid = muid;
        s.hidden = hidden;
        return s;
    }

    static void merge(CategoryState root, String[] path, Synevel s) {
        int n = path.length;
        root.merge(path, path, new String[n], new byte[n], new byte[n], new byte[n], new String[n], new String[n], new boolean[n], s, 1L);
    }

    @Test
    public void filesFormsByCategoryAndDropsEmptiedCategories() {
        CategoryState root = new CategoryState();
        merge(root, new String[] { "Inspections" }, form(100, false));
        merge(root, new String[] { "Inspections" }, form(101, true));
        merge(root, new String[] { "Logistics", "Trucks" }, form(200, false));
        merge(root, new String[] { null }, form(300, false));

        assertEquals(2, root.children.size());
        assertEquals("[300]", root.visibleItemIds().toString());
        CategoryState inspections = root.getChild("Inspections");
        assertEquals("[100]", inspections.visibleItemIds().toString());
        assertEquals("[101]", inspections.hiddenIds.toString());
        assertEquals("[200]", root.getChild("Logistics").getChild("Trucks").itemIds.toString());
        assertEquals(3, root.countItems());

        root.removeItem(new String[] { "Logistics", "Trucks" }, new Integer(200));
        assertNull(root.getChild("Logistics"));
    }
}
