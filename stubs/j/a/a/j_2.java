// Stand-in for a tree list view library, which no registry here serves, under the shrunk names
// this app calls (j.a.a.*): only the members the app calls.
package j.a.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list view that shows a tree through an a_2 adapter, with the indent and the expand and
 * collapse marks it hands to that adapter.
 */
public class j_2 extends ListView {
    public int indentWidth = 30;
    public Drawable expandedDrawable;
    public Drawable collapsedDrawable;
    public boolean collapsible = true;

    public j_2(Context context) {
        super(context);
    }

    public j_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndentWidth(int indentWidth) {
        this.indentWidth = indentWidth;
        sync();
    }

    public void setExpandedDrawable(Drawable drawable) {
        this.expandedDrawable = drawable;
        sync();
    }

    public void setCollapsedDrawable(Drawable drawable) {
        this.collapsedDrawable = drawable;
        sync();
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
        sync();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        sync();
    }

    private void sync() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof a_2) {
            a_2<?> tree = (a_2<?>) adapter;
            tree.indentWidth = indentWidth;
            tree.expandedDrawable = expandedDrawable;
            tree.collapsedDrawable = collapsedDrawable;
            tree.collapsible = collapsible;
            tree.notifyDataSetChanged();
        }
    }
}
