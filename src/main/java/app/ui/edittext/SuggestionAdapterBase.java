package app.ui.edittext;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestion list of an auto-suggest field. Its filter keeps the values that contain the typed
 * text (match mode 0) or start with it (any other mode), ignoring case, and lets the subclass size
 * the drop-down to them.
 */
public abstract class SuggestionAdapterBase extends ArrayAdapter<String> {

    public List<String> values;
    /** 0: a value matches when it contains the text; otherwise when it starts with it. */
    public byte matchMode;
    public byte inputMode;
    public final Filter valueFilter = new ValueFilter();

    public SuggestionAdapterBase(Context context, int resource, List<String> items, byte matchMode, byte inputMode) {
        super(context, resource, new ArrayList<String>(items));
        this.values = items;
        this.matchMode = matchMode;
        this.inputMode = inputMode;
    }

    /** Sizes the drop-down for the suggestions now shown. */
    public abstract void adjustDropDownWidth(List<String> items);

    /** Replaces all values; the list shown follows with the next filtering. */
    public void setValues(List<String> items, byte matchMode) {
        this.values = items;
        this.matchMode = matchMode;
    }

    public boolean matches(String value, String text) {
        String v = value.toLowerCase();
        String t = text.toLowerCase();
        return matchMode == 0 ? v.contains(t) : v.startsWith(t);
    }

    @Override
    public Filter getFilter() {
        return valueFilter;
    }

    public class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<String> found = new ArrayList<String>();
            String text = constraint == null ? "" : constraint.toString().trim();
            for (String value : new ArrayList<String>(values)) {
                if (text.length() == 0 || matches(value, text)) {
                    found.add(value);
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<String> found = (List<String>) results.values;
            setNotifyOnChange(false);
            clear();
            addAll(found);
            adjustDropDownWidth(found);
            notifyDataSetChanged();
        }
    }
}
