package app.uom.check;

import java.util.Hashtable;

/**
 * The document a pricing run works on: its header values, its items by id (in itemIds order) and
 * the condition records found for them, by item and step.
 */
public class Document2 {

    public Object documentId;
    public Hashtable values;
    public Hashtable itemMap;
    public String[] itemIds;
    public final Hashtable conditionRecords = new Hashtable();

    public Document2(Object documentId, Hashtable values, Hashtable itemMap, String[] itemIds) {
        super();
        this.documentId = documentId;
        this.values = values;
        this.itemMap = itemMap;
        this.itemIds = itemIds;
    }

    public Hashtable getItem(String itemId) {
        return (itemMap == null || itemId == null) ? null : (Hashtable) itemMap.get(itemId);
    }

    /** A header value of the document. */
    public Object getSingleValue(String field) {
        return (values == null || field == null) ? null : values.get(field);
    }

    /** A value of one item. */
    public Object getFieldValue(String itemId, String field) {
        Hashtable item = getItem(itemId);
        return (item == null || field == null) ? null : item.get(field);
    }
}
