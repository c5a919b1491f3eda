/*
 * Title bar for a screen group. It inflates a layout that holds a title text view, an action
 * button and a switch-view button, styles the title from the ScreenGroup, and forwards button
 * clicks to an ActionListener or a SwitchViewListener. Button visibility drives updatePadding,
 * which sets the title's side padding so the text does not run under visible buttons; each setter
 * that changes a button's visibility calls it again. Both buttons must be assigned before
 * updatePadding runs, and the padding only reflects the screen group's alignment after bindTitle
 * has stored titleAlignment.
 */
package app.ui.titlebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.resources.ImageSpec;
import app.ui.headerbar.SwitchViewBarView;
import app.ui.headerbar.SwitchViewListener;
import app.ui.input.ViewStyles;
import app.ui.input.ViewUtils;
import app.ui.titlebar.api.ActionListener;
import app.ui.titlebar.api.TitleBarView;
import app.ui.widget.WidgetDimens;
import app.wire.survey.ScreenGroup;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButton;
import com.zenlaro.client.android.ui.header.HeaderBarTextView;

public class ComplexTitleBar extends FrameLayout implements IconButton.IconButtonClickListener, SwitchViewBarView, TitleBarView {
    public HeaderBarTextView titleView;
    public IconButton actionButton;
    public IconButton switchViewButton;
    public ActionListener actionListener;
    public SwitchViewListener switchViewListener;
    /**
     * Copied from the ScreenGroup in bindTitle. Until then it is 0, so padding computed earlier in
     * the constructor takes the non-2 branch, and bindTitle recomputes it.
     */
    public byte titleAlignment;

    public ComplexTitleBar(Context context, ScreenGroup screenGroup, Bitmap switchViewIcon, Bitmap pressedSwitchViewIcon, Bitmap actionButtonIcon, Bitmap pressedActionButtonIcon) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.synevel_complex_screen_titlebar, this);
        setContentDescription("ComplexScreenTitleBar");
        titleView = findViewById(R.id.ComplexScreenViewScreenTitle);
        // Multi-line titles get at most two lines and all others get one; in both cases overflow
        // is cut with an ellipsis at the end.
        if (screenGroup.isTitleMultiLine()) {
            titleView.setMaxLines(2);
        } else {
            titleView.setSingleLine(true);
        }
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setAlignment(screenGroup.getTitleAlignment());
        actionButton = findViewById(R.id.ComplexScreenViewTitlebarActionButton);
        actionButton.setType(IconButton.IconButtonType.ACTION);
        actionButton.setOnIconButtonClickListener(this);
        actionButton.setContentDescription("COMPLEX_TITLE_ACTION");
        // Runs before switchViewButton is assigned, so it must stay free of updatePadding, which
        // reads both buttons.
        setActionButtonIcons(actionButtonIcon, pressedActionButtonIcon);
        switchViewButton = findViewById(R.id.ComplexScreenViewTitlebarButton);
        switchViewButton.setType(IconButton.IconButtonType.SWITCHVIEW);
        switchViewButton.setOnIconButtonClickListener(this);
        switchViewButton.setContentDescription("COMPLEX_TITLE_SWITCH");
        // The first updatePadding call happens inside this call, once both buttons exist.
        setSwitchViewIcons(switchViewIcon, pressedSwitchViewIcon);
        bindTitle(screenGroup);
        titleView.updatePadding();
    }

    @Override
    public void onIconButtonClick(IconButton button) {
        // Expects the matching listener to be set beforehand; a click from any other button is
        // ignored.
        if (button.equals(actionButton)) {
            actionListener.onActionClick();
        } else if (button.equals(switchViewButton)) {
            switchViewListener.onSwitchViewClick();
        }
    }

    @Override
    public void setSwitchViewIcons(Bitmap normalIcon, Bitmap pressedIcon) {
        if (normalIcon != null && pressedIcon != null) {
            this.switchViewButton.setCombinedBackground(normalIcon, pressedIcon);
            this.switchViewButton.setVisibility(View.VISIBLE);
        } else {
            switchViewButton.setVisibility(View.GONE);
        }
        updatePadding();
    }

    @Override
    public void setActionButtonIcons(Bitmap normalIcon, Bitmap pressedIcon) {
        if (actionButton == null) {
            return;
        }
        if (normalIcon != null && pressedIcon != null) {
            // Both icons share one factor taken from the normal icon's width. For example, a
            // target of 48 px and a 96 px wide icon give 0.5, which scales both bitmaps by half.
            int targetIconSize = ImageSpec.TIER1.scaled(getResources().getDisplayMetrics().density);
            float scaleFactor = (float) targetIconSize / (float) normalIcon.getWidth();
            Bitmap scaledIcon1 = ViewFactory.scaleBitmap(normalIcon, scaleFactor);
            Bitmap scaledIcon2 = ViewFactory.scaleBitmap(pressedIcon, scaleFactor);
            actionButton.setCombinedBackground(scaledIcon1, scaledIcon2);
        } else {
            // This branch only hides the button. A later call with both icons does not make it
            // visible again, and padding is not recomputed here.
            actionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setActionButtonVisible(boolean visible, String name) {
        if (actionButton != null) {
            // The name argument is not used.
            actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            updatePadding();
        }
    }

    // Leaves room beside the title for the visible buttons; alignment 2 pads both sides equally.
    public final void updatePadding() {
        boolean actionButtonVisible = this.actionButton.getVisibility() == View.VISIBLE;
        boolean switchViewButtonVisible = this.switchViewButton.getVisibility() == View.VISIBLE;
        int leftPadding;
        int rightPadding;
        // Example with paddingTiny 4, paddingSmall 8 and a 48 px icon: alignment 2 with any button
        // shown gives 52 on both sides. Otherwise, a visible action button gives left padding 56
        // and a visible switch button gives right padding 64, falling back to 4 and 8.
        if (titleAlignment == 2) {
            if (!actionButtonVisible && !switchViewButtonVisible) {
                leftPadding = WidgetDimens.paddingTiny;
                rightPadding = WidgetDimens.paddingTiny;
            } else {
                int iconSize = ImageSpec.TIER1.scaled(getContext().getResources().getDisplayMetrics().density);
                rightPadding = leftPadding = WidgetDimens.paddingTiny + iconSize;
            }
        } else {
            leftPadding = WidgetDimens.paddingTiny;
            rightPadding = WidgetDimens.paddingSmall;
            if (actionButtonVisible) {
                int iconSize = ImageSpec.TIER1.scaled(getContext().getResources().getDisplayMetrics().density);
                leftPadding = 2 * WidgetDimens.paddingTiny + iconSize;
            }
            if (switchViewButtonVisible) {
                int iconSize = ImageSpec.TIER1.scaled(getContext().getResources().getDisplayMetrics().density);
                rightPadding = 2 * WidgetDimens.paddingSmall + iconSize;
            }
        }
        // Top and bottom padding are kept; only the sides change.
        titleView.setPadding(leftPadding, titleView.getPaddingTop(), rightPadding, titleView.getPaddingBottom());
    }

    @Override
    public void setSwitchViewButtonVisible(boolean visible) {

    }

    public void bindTitle(ScreenGroup screenGroup) {
        // Stored first because updatePadding at the end of this method reads it.
        titleAlignment = screenGroup.getTitleAlignment();
        setBackgroundColor(screenGroup.getBackgroundColor());
        titleView.setText(screenGroup.getTitle());
        ViewStyles.styleText(titleView, screenGroup.getTitleFont(), screenGroup.getTitleAlignment(), screenGroup.getTitleFont().color);

        View iconButton = ViewUtils.findChildByClass(this, IconButton.class);
        // The whole bar is hidden only when the title is blank and findChildByClass returns null;
        // otherwise it is shown.
        setVisibility(StringUtils2.isBlank(screenGroup.getTitle()) && iconButton == null ? View.GONE : View.VISIBLE);
        updatePadding();
    }

    @Override
    public void setActionButtonListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void setSwitchViewButtonEnabled(boolean enabled) {
        // Enabling is expressed as visibility: a disabled button is hidden, and updatePadding
        // gives its space back to the title.
        switchViewButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        updatePadding();
    }

    @Override
    public void setSwitchViewButtonListener(SwitchViewListener switchViewListener) {
        this.switchViewListener = switchViewListener;
    }
}
