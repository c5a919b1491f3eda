/*
 * Full-width horizontal toolbar built in code with a single centred action button, used through
 * the TitleBarView contract. Button clicks go to the ActionListener only if one is set, so clicks
 * before setActionButtonListener are dropped. Icons can be replaced later, and visibility toggles
 * between VISIBLE and GONE without any padding work.
 */
package app.ui.titlebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.ui.titlebar.api.ActionListener;
import app.ui.titlebar.api.TitleBarView;

import com.zenlaro.client.android.ui.commons.iconbutton.IconButton;

/**
 * The suppression is needed because the only constructor takes bitmaps rather than the standard
 * view constructor signatures, so this view cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class ComplexToolbar extends LinearLayout implements IconButton.IconButtonClickListener, TitleBarView {
    public final IconButton actionButton;
    public ActionListener actionListener;

    public ComplexToolbar(Context context, Bitmap actionButtonIcon, Bitmap pressedActionButtonIcon) {
        super(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the toolbar spans the full width, and its
        // height wraps the button.
        LayoutParams layoutParamsComplexToolbar = new LayoutParams(-1, -2);
        layoutParamsComplexToolbar.gravity = Gravity.CENTER;
        setLayoutParams(layoutParamsComplexToolbar);
        setGravity(Gravity.CENTER);
        LayoutParams layoutParamsActionButton = new LayoutParams(-2, -2);
        layoutParamsActionButton.gravity = Gravity.CENTER;
        actionButton = new IconButton(getContext(), IconButton.IconButtonType.ACTION, this);
        actionButton.setContentDescription("COMPLEX_TOOLBAR_ACTION");
        actionButton.setLayoutParams(layoutParamsActionButton);
        actionButton.setFocusable(true);
        actionButton.setCombinedBackground(actionButtonIcon, pressedActionButtonIcon);
        addView(actionButton);
    }

    @Override
    public void onIconButtonClick(IconButton iconButton) {
        if (actionListener != null) {
            actionListener.onActionClick();
        }
    }

    @Override
    public void setActionButtonIcons(Bitmap normalIcon, Bitmap pressedIcon) {
        // Unlike ComplexTitleBar, a null icon here leaves the current icons and visibility
        // unchanged.
        if (normalIcon != null && pressedIcon != null) {
            actionButton.setCombinedBackground(normalIcon, pressedIcon);
        }
    }

    @Override
    public void setActionButtonVisible(boolean visible, String name) {
        actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setActionButtonListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
