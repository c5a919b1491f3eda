package app.list.filter;

import app.dns.reply.Question;
import app.model.element.ContentModel;
import image.header.StringUtils2;
import survey.screen.ScreenData;

import java.util.Hashtable;

public class SearchHelper
{
    /** Mapping table rows to entries: */
    public int[] indexes;
    /** Number of table rows. */
    public int rowCount;
    /** Visibility flag per row: */
    public final boolean[] visible;
    /** Cached labels: */
    public String[] labels;

    public final boolean caseSensitive;

    public final byte textCondition;

    public final byte matchMode;

    public final boolean flagged;
    /** Table caching keys. */
    public final Hashtable keys;
    /** Copy of the keys taken after the initial rebuild. */
    public final Hashtable baseKeys;
    /** Mapped view. */
    public final ContentModel view;

    public final boolean addKeys;

    public SearchHelper(ContentModel view)
    {
        this.view = view;
        visible = new boolean[view.getRowCount()];
        flagged = view.isFlagged();
        // The view must be a ScreenData, or this cast throws. The question settings are read once
        // here, so later changes to them are not seen.
        Question q = ((ScreenData)view).question;
        caseSensitive = q.scaled;
        matchMode = q.selectMode;
        textCondition = q.stateCode;

        labels = new String[view.getColumnCount()];
        keys = new Hashtable();
        addKeys = view.hasSecondarySort();
        rebuild();
        // The clone is taken right after the first rebuild, so baseKeys keeps the initial row
        // labels while keys follows later rebuilds.
        baseKeys = (Hashtable)keys.clone();
    }

    public final void addKey(int row)
    {
        String key = view.getRowLabel(row);
        // Null labels are skipped. A label seen twice is stored once, mapped to itself.
        if (key != null && !keys.containsKey(key))
            keys.put(key, key);
    }

    public int size2()
    {
        // Match mode 1 counts the initial keys. Every other mode counts the current ones.
        return (matchMode == 1 ? baseKeys : keys).size();

    }


    /**
     * Returns <code>true</code> when the search text matches a cell value.
     * @param text search text.
     * @param type cell type.
     * @param value text value.
     * @param data key data.
     * @return <code>true</code> if matching.
     */
    public final boolean matches(String text, int type, String value, String data)
    {
        // Blank search text matches every row.
        if (StringUtils2.isBlank(text))
            return true;

        // When both cell strings are null, no text condition is applied.
        if (value == null && data == null)
            return StringUtils2.equalsSafe(text, value) || StringUtils2.equalsSafe(text, data);

        // special checkbox entries:

        if (type == 11)
        {
            // Checkbox cells test the untrimmed text against fixed codes. Any other text never
            // matches such a cell.
            if (text.equals("CODE_CHKBOX_NOFILTER"))
                return true;

            // Unselected means any value other than "X", including null.
            if (text.equals("CODE_CHKBOX_UNSELECTED"))
                return !StringUtils2.equalsSafe("X", value);

            if (text.equals("X"))
                return StringUtils2.equalsSafe("X", value);

            return false;
        }
        // Trimming comes after the checkbox tests, so those codes must match exactly.
        text = text.trim();
        // Nulls become "" so the string tests below cannot throw.
        value = value != null ? value : "";
        data = data != null ? data : "";

        if (!caseSensitive)
        {
            text = text.toLowerCase();
            value = value.toLowerCase();
            data = data.toLowerCase();
        }

        // -1 or 0: contains, 1: starts with, 2: ends with, 3: exact match
        switch (textCondition)
        {
            case -1:
            case 0:
                return value.indexOf(text) != -1 || data.indexOf(text) != -1;
            case 1:
                return value.startsWith(text) || data.startsWith(text);
            case 2:
                return value.endsWith(text) || data.endsWith(text);
            case 3:
                return StringUtils2.equalsSafe(value, text) || StringUtils2.equalsSafe(data, text);
            default:
                // Any condition outside -1..3 makes every non-blank search throw.
                throw new RuntimeException("Synevel Screen Search Helper: unknown or invalid text condition type: " + textCondition);
        }
    }

    /** Rebuild visibility mapping and key table. */
    public void rebuild()
    {
        keys.clear();
        labels = new String[view.getColumnCount()];

        rowCount = view.getRowCount();
        // The visible array keeps the size it had at construction, while rowCount is read again on
        // each rebuild.
        for (int i = 0; i < visible.length; ++i)
            visible[i] = true;
        indexes = new int[rowCount];
        for (int i = 0; i < rowCount; ++i)
        {
            indexes[i] = i;
            if (addKeys)
                addKey(i);
        }
    }

}
