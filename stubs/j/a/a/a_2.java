// Stand-in for a tree list view library, which no registry here serves, under the shrunk names
// this app calls (j.a.a.*): only the members the app calls.
package j.a.a;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Adapter that shows the tree's shown nodes as rows: each row is the subclass's view, indented by
 * its level, after an expand or collapse mark for nodes with children.
 */
public abstract class a_2<T> extends BaseAdapter {
    public final Activity activity;
    /** The tree state. */
    public final i_2<T> b;
    public final int numberOfLevels;
    public int indentWidth = 30;
    public Drawable expandedDrawable;
    public Drawable collapsedDrawable;
    public boolean collapsible = true;

    public a_2(Activity activity, i_2<T> manager, int numberOfLevels) {
        this.activity = activity;
        this.b = manager;
        this.numberOfLevels = numberOfLevels;
        manager.a(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /** A new row view for the node. */
    public abstract View c(View convertView, h_2<T> info);

    /** Binds an existing row view to the node. */
    public abstract void g(View convertView, h_2<T> info);

    /** Expands a collapsed node with children, collapses an expanded one. */
    public void b(Object id) {
        @SuppressWarnings("unchecked")
        T node = (T) id;
        h_2<T> info = b.i(node);
        if (!info.c_4) {
            return;
        }
        if (info.e) {
            b.b(node);
        } else {
            b.c(node);
        }
    }

    @Override
    public int getCount() {
        return b.k().size();
    }

    @Override
    public Object getItem(int position) {
        return b.k().get(position);
    }

    @Override
    public long getItemId(int position) {
        Object id = getItem(position);
        return id instanceof Number ? ((Number) id).longValue() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        @SuppressWarnings("unchecked")
        T id = (T) getItem(position);
        h_2<T> info = b.i(id);
        LinearLayout row;
        View child;
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 2) {
            row = (LinearLayout) convertView;
            child = row.getChildAt(1);
            g(child, info);
        } else {
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            ImageView mark = new ImageView(activity);
            row.addView(mark, new LinearLayout.LayoutParams(indentWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            child = c(null, info);
            row.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        row.setTag(id);
        row.setPadding(indentWidth * Math.max(0, info.b), 0, 0, 0);
        ImageView mark = (ImageView) row.getChildAt(0);
        mark.setImageDrawable(info.c_4 && collapsible ? (info.e ? expandedDrawable : collapsedDrawable) : null);
        return row;
    }
}
