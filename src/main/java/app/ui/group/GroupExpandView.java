/*
 * A focusable row that shows a group title, an optional scaled icon and an expand button whose
 * background marks the expanded or collapsed state. Clicking, or pressing left, right or space on
 * key down, builds an AnswerResponse from the group data of the listener, which must be a
 * MultiTextScreenView, and dispatches it. The view never changes its own expanded state; only
 * setExpanded does. Focus changes hide the keyboard and mirror focus onto the button's pressed
 * state.
 */
package app.ui.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera3.ClientProxy;
import app.calendar.view.MultiTextScreenView;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.synevel.screen.Callback;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import app.wire.survey.AnswerResponse;

import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;

public class GroupExpandView extends LinearLayout implements View.OnFocusChangeListener, View.OnKeyListener, View.OnClickListener {
    public final ZenlaroCompoundButton expandButton;
    public final Callback callback;
    public final StateListDrawable animationDrawableCollapse;
    public final StateListDrawable animationDrawableExpand;
    /**
     * Current state; onClick reads it to choose the answer value, and only setExpanded changes it.
     */
    public boolean expanded;
    public GroupExpandListener listener;
    public TextView groupText;
    public ImageView groupImage;

    public GroupExpandView(Context context, String text, Orientation style, byte alignment, Bitmap icon, boolean expanded, Settings2 settings, GroupExpandListener listener, Callback callback, boolean useBackground, int backgroundColor) {
        super(context);

        this.expanded = expanded;
        this.callback = callback;
        this.listener = listener;
        setMinimumHeight(WidgetDimens.iconSize);

        if (useBackground) {
            setBackgroundColor(backgroundColor);
        }

        // The layout is inflated into this view, so the findViewById calls below find its parts
        // here.
        LayoutInflater.from(ClientProxy.getInstance().activity).inflate(R.layout.group_expand_button_layout, this);

        LinearLayout styledLinearLayout = (LinearLayout) findViewById(R.id.GroupLinearLayout);

        styledLinearLayout.setFocusable(false);

        // Alignment 1 and 2 select their own gravity values for the title container; any other
        // value selects a default one.
        switch (alignment) {
            case 1:
                styledLinearLayout.setGravity(21);
                break;
            case 2:
                styledLinearLayout.setGravity(17);
                break;
            default:
                styledLinearLayout.setGravity(19);
        }

        groupText = ((TextView) findViewById(R.id.GroupExpandGroupText));
        groupText.setSingleLine(true);
        groupText.setEllipsize(TextUtils.TruncateAt.END);
        groupText.setText(text);
        groupText.setFocusable(false);
        ViewStyles.styleText(groupText, style, ((byte) 0), style.color);
        groupImage = ((ImageView) findViewById(R.id.GroupImageView));
        groupText.setFocusable(false);

        // The icon goes through ViewFactory.scaleBitmap with 0.75, and the image view's minimum
        // width becomes the result's width.
        if (icon != null) {
            Bitmap scaledBitmap = ViewFactory.scaleBitmap(icon, 0.75F);

            groupImage.setImageBitmap(scaledBitmap);
            groupImage.setMinimumWidth(scaledBitmap.getWidth());
        } else {
            // Without an icon the image view is dropped and the title takes the full width, with
            // the same alignment gravity as its container.
            removeView(groupImage);

            LayoutParams paramneu = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                     ViewGroup.LayoutParams.WRAP_CONTENT);

            groupText.setLayoutParams(paramneu);

            switch (alignment) {
                case 1:
                    groupText.setGravity(21);
                    break;
                case 2:
                    groupText.setGravity(17);
                    break;
                default:
                    groupText.setGravity(19);
            }
        }

        // Both state drawables are built once here and swapped by setExpanded.
        animationDrawableCollapse = ViewFactory.createStateDrawable(settings.setRounded(false),
                                                                   settings.setRounded(true));
        animationDrawableExpand = ViewFactory.createStateDrawable(settings.setZeroed(false),
                                                                  settings.setZeroed(true));
        expandButton = ((ZenlaroCompoundButton) findViewById(R.id.GroupExpandZenlaroCompoundButton));

        // Runs after expandButton and both drawables are assigned, since setExpanded reads them.
        setExpanded(this.expanded);
        setOnKeyListener(this);
        setFocusable(true);
        // Focusable for keys but not in touch mode, so a tap goes straight to onClick.
        setFocusableInTouchMode(false);
        setOnClickListener(this);
        setOnFocusChangeListener(this);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;

        if (expanded) {
            this.expandButton.setBackground(animationDrawableExpand);
        } else {
            this.expandButton.setBackground(animationDrawableCollapse);
        }
    }

    public ZenlaroCompoundButton getExpandButton() {
        return expandButton;
    }

    @Override
    public void onClick(View view) {
        KeyboardUtils.hideKeyboard(view);
        // The view id selects the group in the model, so it must be set to a group id before
        // clicks arrive.
        int id = getId();
        // The listener is cast to MultiTextScreenView, so any other listener type fails here with
        // a ClassCastException.
        MultiTextScreenView screenView = (MultiTextScreenView) listener;
        // Answer "X" when expanding, null when collapsing
        AnswerResponse response = new AnswerResponse(screenView.model.getGroupKey(id),
                screenView.model.getGroupName(id), expanded ? null : "X");
        // The response is sent through the screen's listener inside a menu item built from the
        // group's action.
        screenView.listener.dispatchEvent(screenView.createMenuItem(screenView.model.getGroupAction(id), response));
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view != null) {
            if (hasFocus) {
                KeyboardUtils.hideKeyboard(view);

                if (view.isInTouchMode()) {
                    ;
                }
            }
        }

        // The button's pressed state follows focus, so its state drawable marks the focused row.
        expandButton.setPressed(hasFocus);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_SPACE:
                // On key down these keys act as a click; other actions fall through to the next
                // cases and end in return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    onClick(view);

                    return true;
                }

            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
                break;
            case KeyEvent.KEYCODE_ENTER:
                // Enter goes to KeyboardUtils.handleKeyDismiss with the callback from the
                // constructor.
                return KeyboardUtils.handleKeyDismiss(view, event, callback);
        }

        return false;
    }
}
