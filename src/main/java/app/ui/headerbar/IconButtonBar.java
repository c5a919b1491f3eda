package app.ui.headerbar;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenlaro.client.android.ui.commons.iconbutton.IconButton;
import com.zenlaro.client.android.ui.header.HeaderBarTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal row of icon buttons that keeps the title's padding in step with the number of
 * buttons.
 */
public class IconButtonBar extends LinearLayout {
    public final List<IconButton> buttons;
    public final HeaderBarTextView titleView;

    public IconButtonBar(Context context, HeaderBarTextView titleView, int layoutGravity) {
        super(context);
        // The bar is laid out inside a FrameLayout, so its params must be the FrameLayout kind.
        // The same gravity places the bar and aligns its children.
        FrameLayout.LayoutParams headerIconBarParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
        );
        headerIconBarParams.gravity = layoutGravity;
        setLayoutParams(headerIconBarParams);
        setGravity(layoutGravity);
        setOrientation(LinearLayout.HORIZONTAL);
        buttons = new ArrayList<>();
        this.titleView = titleView;
    }

    public final void updateTitleView() {
        // This counts every child view, not the buttons list.
        titleView.rightButtonCount = getChildCount();
        titleView.updatePadding();
    }

    /**
     * Adds the given button at the end of the view and to the list, unless it is already shown.
     *
     * @param newButton The button that should be added
     */
    public void addButton(IconButton newButton) {
        // A button that is already a child is ignored, so neither the list nor the count grows.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).equals(newButton)) {
                return;
            }
        }
        buttons.add(newButton);
        addView(newButton);
        newButton.setContentDescription("HeaderIconBarIconButton");
        updateTitleView();
    }

    /**
     * Adds the given button at the start of the view and to the list, unless it is already shown.
     *
     * @param newButton The button that should be added
     */
    public void addButtonFirst(IconButton newButton) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).equals(newButton)) {
                return;
            }
        }
        // The button goes to the end of the list even though it is shown first, so list order can
        // differ from on-screen order.
        buttons.add(newButton);
        addView(newButton, 0);
        updateTitleView();
    }
}
