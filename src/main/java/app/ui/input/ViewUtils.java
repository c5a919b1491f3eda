package app.ui.input;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import app.ssl.dialog.DrawableSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper methods for container components.
 */
public class ViewUtils {

    public static ViewUtils instance;

    /**
     * Searches children from the last index down. Matching is by exact class, so subclasses never
     * match and a ViewGroup is never returned itself.
     */
    public static View findChildByClass(final ViewGroup parent, final Object clazz) {
        // Current child.
        View child;

        // Iterate over own children in reverse order.
        for (int index = parent.getChildCount() - 1; index >= 0; --index) {
            // Child of ViewGroup.
            child = parent.getChildAt(index);

            // Check for nested child ViewGroup.
            if (child instanceof ViewGroup) {
                // Look for child of this ViewGroup.
                View found = ViewUtils.findChildByClass((ViewGroup) child, clazz);
                if (found != null) return found;
            } else if (child != null) {
                // Check if child has the same class.
                if (child.getClass() == clazz) return child;
            }
        }

        // No child with that class found.
        return null;
    }

    /**
     * Walks up from the view itself, matching the exact class. Reaching the root, whose parent is
     * not a View, makes the cast fail and ends with null.
     */
    public static View findParentByClass(final View view, final Object clazz) {
        View parent;
        try {
            parent = view;
            while (parent != null) {
                // Check if parent has the same class.
                if (parent.getClass() == clazz) return parent;

                parent = (View) parent.getParent();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Returns parent itself if it is a ScrollView. Otherwise it walks up and returns null once it
     * reaches a view without a parent.
     */
    public static ScrollView findScrollParent(View parent) {
        View view = parent;
        while (!(view instanceof ScrollView)) {
            if (!(view.getParent() instanceof View)) return null;

            view = (View) view.getParent();
        }
        return (ScrollView) view;
    }

    /**
     * Adds matches into result, or into a new list when result is null, and returns that list.
     * Children are visited from the last index down and depth-first. ViewGroups are never added
     * themselves, and matching is by exact class.
     */
    public static List<View> collectChildrenByClass(final ViewGroup parent,
                                                    final Object clazz,
                                                    final List<View> result) {
        // List for return values in case result is null.
        List<View> tmp = new ArrayList<>();

        List<View> myList;
        if (result == null) {
            myList = tmp;
        } else {
            myList = result;
        }

        // Current child.
        View child;

        // Iterate over own children in reverse order.
        for (int index = parent.getChildCount() - 1; index >= 0; --index) {
            // Child of ViewGroup.
            child = parent.getChildAt(index);

            // Check for nested child ViewGroup.
            if (child instanceof ViewGroup) {
                // Look for child of this ViewGroup.
                ViewUtils.collectChildrenByClass((ViewGroup) child, clazz, myList);
            } else {
                if (child != null) {
                    // Check if child has the same class.
                    if (child.getClass() == clazz) {
                        myList.add(child);
                    }
                }
            }
        }

        // All children with that class collected.
        return myList;
    }

    /**
     * Two spaces are prepended. The first is replaced by the icon and the second keeps a gap
     * before the text. The icon copies the control background's state only once, at creation.
     */
    public static Spannable createIconSpan(String text, Drawable icon, View control) {
        // Create a button by prepending an image before the text on the button.
        final String prefix = "  ";
        SpannableString spannableText = new SpannableString(prefix + text);
        // Define the image to use in the drawable and the bounds to scale it properly.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        // Align the icon vertically to the text.
        DrawableSpan span = new DrawableSpan(icon);
        // Replace the first character with the icon.
        spannableText.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // Use only one space!
        if (control.getBackground() != null) {
            icon.setState(control.getBackground().getState());
        }
        return spannableText;
    }

    public static ViewUtils getInstance() {
        if (ViewUtils.instance == null) {
            ViewUtils.instance = new ViewUtils();
        }
        return ViewUtils.instance;
    }

}
