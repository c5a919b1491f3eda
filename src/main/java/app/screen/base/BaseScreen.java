/*
 * A vertical LinearLayout base for question screens, built from a ScreenGroup definition. The
 * constructor caches the definition's dimensions and colors, plus the proxy's translator and
 * status flag. It then sizes the view to share its parent's height by weight and applies the
 * definition's inner padding. Subclasses supply scrolling, back handling, footer, layout and
 * release through the abstract methods. They build content with the helpers here: question text,
 * title bars, a search bar, and typed lookups into contentView. The question TextView is kept in a
 * field so updateQuestionText can restyle it later, and that method does nothing until
 * addQuestionText or createQuestionText has set the field.
 */
package app.screen.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.connect.Localizer;
import app.session.engine.StartupDelegate;
import app.controller.event.input.ScanEvent;
import app.core.event.view.ActionView;
import app.wire.survey.AnswerResponse;
import app.wire.survey.ScreenGroup;
import app.wire.survey.ScreenItem;
import app.layout.style.Insets;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.synevel.screen.Callback;
import app.synevel.screen.SynevelScreen;
import app.camera3.ClientProxy;
import app.ui.widget.TextSizes;
import app.ui.widget.WidgetDimens;
import app.ui.form.group.DismissListener;
import app.ui.titlebar.ComplexTitleBar;
import app.ui.titlebar.ComplexToolbar;
import app.ui.titlebar.api.ActionListener;
import app.ui.searchbar.SearchBarLayout;
import app.ui.searchbar.SearchBarListener;
import app.ui.headerbar.SwitchViewListener;
import app.ui.input.KeyboardUtils;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import image.header.StringUtils2;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.header.HeaderBar;

public abstract class BaseScreen extends LinearLayout implements ActionView {
    /**
     * In SimpleScreen this picks a built container with a ComplexTitleBar (true) or the inflated
     * screen layout with a HeaderBar (false). In ScrollingScreenView, group scroll offsets are
     * only computed when it is true.
     */
    public final boolean hasSpecialLayout;
    /**
     * Set from whether the context reports a hard keyboard, not from screen size.
     */
    public final boolean isTablet;
    public int rowCount = 0;
    public int columnCount = 0;
    public float textSize = 0;
    public final Settings2 dimensions;
    public final Metrics colors;
    public TextView questionText;
    public final ScreenGroup screenDef;
    public final SynevelScreen listener;
    /**
     * Copied from the proxy's statusFlag at construction. ScrollingScreenView treats the value 1
     * as the always-visible-group arrangement, ahead of the definition's flags.
     */
    public final byte screenType;
    public final LayoutInflater inflater;
    public final View contentView;
    /**
     * Holds the same object as listener, typed as Callback so it can be handed to SearchBarLayout.
     */
    public final Callback parentListener;
    /**
     * Holds the proxy's translator; SimpleScreen reads its notice text through it.
     */
    public final Localizer theme;
    public final DismissListener callback;
    public final StartupDelegate appCallbacks;
    /**
     * Assigned only by addHeaderBar. The other title-bar helpers return their bar without storing
     * it here, so refreshHeaderBar does not rebind those bars.
     */
    public ComplexTitleBar headerBar;

    public BaseScreen(View contentView, ScreenGroup screenDef,
               boolean hasSpecialLayout, SynevelScreen listener,
               DismissListener callback, StartupDelegate delegate) {
        // The ClientProxy activity must already exist, because it is both this view's context and
        // the source of the inflater.
        super(ClientProxy.getInstance().activity);
        final ClientProxy proxy = ClientProxy.getInstance();
        this.screenDef = screenDef;
        isTablet = KeyboardUtils.hasHardKeyboard(getContext());
        KeyboardUtils.getInputMode(getContext());
        this.listener = listener;
        this.parentListener = listener;
        this.contentView = contentView;
        this.hasSpecialLayout = hasSpecialLayout;

        screenType = proxy.statusFlag;
        dimensions = screenDef.getDimensions();
        colors = screenDef.getColors();
        theme = proxy.translator;
        this.callback = callback;
        this.appCallbacks = delegate;
        inflater = (LayoutInflater) proxy.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Height 0 with weight 1 makes the screen take the space its LinearLayout parent has left,
        // rather than wrapping its content.
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        this.setOrientation(LinearLayout.VERTICAL);
        // Marks this view as a question view by storing true under the tag_question_view key.
        this.setTag(R.id.tag_question_view, true);
        ViewStyles.applyPadding(this, screenDef.getInnerInsets());
    }

    public abstract boolean isScrollable();

    public abstract boolean handleBack(boolean hasForward);

    public void onPrepare() {
    }

    public abstract boolean hasFooter();

    public abstract void applyLayout(Size2 size);

    public abstract void onResumeScreen();

    public abstract Object getEventData();

    public void applyTextStyle() {
        // Despite the method name, this applies the definition's border: its flag, width and color
        // type, with the shared corner radius from WidgetDimens.
        boolean hasBorder = screenDef.hasBorder();
        int borderWidth = screenDef.getBorderWidth();
        byte borderColorType = screenDef.getBorderStyle();
        ViewStyles.setViewBorder(this, hasBorder, borderWidth, borderColorType, WidgetDimens.cornerRadius);
    }


    public SearchBarLayout createSearchView(Context context, SearchBarListener listener, boolean autoHideKeyboard) {
        // Returns a new bar built from the definition's hint, colors and dimensions. It is not
        // added to any parent; attachSearchView in ScrollingScreenView does that.
        return new SearchBarLayout(context, true, autoHideKeyboard,
                screenDef.getSearchHint(), colors, dimensions, listener, parentListener);
    }

    public void refreshHeaderBar() {
        if (headerBar != null) {
            headerBar.bindTitle(screenDef);
        }
    }

    public void updateQuestionText() {
        // Rebinds text, style, alignment, color and optional background from the current
        // definition. An empty question hides the view with GONE instead of leaving a blank row.
        String questionString = screenDef.getQuestionText();
        if (questionText != null) {
            questionText.setText(questionString);
            Orientation style = screenDef.getQuestionStyle();
            byte align = screenDef.getAlign();
            ViewStyles.applyTextStyle(questionText, style);
            questionText.setGravity(ViewStyles.getGravityFromAlign(align));
            questionText.setTextColor(style.color);
            // A background is set only when the definition has one, so an earlier background
            // otherwise stays on the view.
            if (screenDef.hasBackground()) {
                questionText.setBackgroundColor(screenDef.getBackgroundColor());
            }
            if (StringUtils2.isEmpty(questionString)) {
                questionText.setVisibility(GONE);
            } else {
                questionText.setVisibility(VISIBLE);
            }
        }
    }

    public abstract void release();

    public void addHeaderBar(ScreenItem screenDef, ViewGroup parent) {
        // The bar is built from this.screenDef, not from the parameter. The parameter only decides
        // visibility: an empty title hides the bar, but it is still added to parent and stored in
        // headerBar.
        headerBar = new ComplexTitleBar(getContext(), this.screenDef, null, null, null, null);
        parent.addView(headerBar);
        if (StringUtils2.isEmpty(screenDef.getTitle())) {
            headerBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void addQuestionText(String text, ViewGroup parent) {
        // createQuestionText first binds the definition's question text, then the given text
        // replaces it. Visibility is recomputed from the given text, so a notice shows even when
        // the definition's question is empty.
        questionText = createQuestionText();
        // The text given is shown (the screen's question text, or a notice such as SimpleScreen's).
        questionText.setText(text);
        questionText.setVisibility(StringUtils2.isEmpty(text) ? GONE : VISIBLE);
        parent.addView(questionText);
        // The view is inflated without a parent and only gets LayoutParams from addView, so this
        // lookup must come after it.
        ViewGroup.LayoutParams params = questionText.getLayoutParams();
        Insets margins = screenDef.getQuestionInsets();
        getContext();
        ViewStyles.applyMargins(params, margins);
        ViewStyles.applyPadding(questionText, screenDef.getQuestionPadding());
    }

    /**
     * Creates the TextView for the question text.
     */
    public TextView createQuestionText() {
        // The view is also stored in the questionText field before updateQuestionText runs,
        // because that method reads the field and skips when it is null.
        TextView questionText = (TextView) ClientProxy.getInstance().getLayoutInflater().
                inflate(R.layout.synevel_screens_questiontext, null);
        int listPadding = TextSizes.listItemPadding;
        questionText.setPadding(listPadding, listPadding, listPadding, listPadding);
        this.questionText = questionText;
        updateQuestionText();
        return this.questionText;
    }

    public void onContentChanged() {
        // A null DismissListener makes this a no-op.
        if (callback != null) {
            callback.onDismissed();
        }
    }

    public ScanEvent createMenuItem(byte menuAction, AnswerResponse answer) {
        // The event is tagged with this screen's id so the receiver can tell which screen the menu
        // action came from.
        return new ScanEvent(screenDef.getScreenId(), menuAction, answer);
    }

    public HeaderBar createHeaderBar(ScreenItem screen) {
        // This does not create a view: it looks up the existing HeaderBar in contentView and fills
        // in its icon and title. findViewOfType throws if contentView lacks
        // SynevelScreenHeaderBar.
        HeaderBar headerBar = findViewOfType(R.id.SynevelScreenHeaderBar, HeaderBar.class);
        // A screen-type icon that is not a Bitmap makes this cast throw ClassCastException.
        headerBar.setScreenTypeIconBitmap((Bitmap) screen.getScreenTypeIcon());
        headerBar.setScreenTitle(screen.getTitle());
        return headerBar;
    }

    public FooterBar createFooterBar() {
        return findViewOfType(R.id.SynevelScreenFooterBar, FooterBar.class);
    }

    public <T extends View> T findViewOfType(int id, Class<T> clazz) {
        // Searches contentView, not this screen's own children. Both failure cases throw
        // RuntimeException rather than return null, so callers need no null checks. Because the
        // check uses isAssignableFrom, a subclass of clazz is accepted.
        final View foundView = contentView.findViewById(id);
        if (foundView == null) {
            throw new RuntimeException("Can't find View with ID " + id);
        }

        if (!clazz.isAssignableFrom(foundView.getClass())) {
            throw new RuntimeException("The Type of the given Id isn't a " + clazz.getName());
        }
        return (T) foundView;
    }

    /** The model changed; views without their own handling bind again through refresh. */
    public void onRefresh() {
        refresh();
    }

    public ComplexTitleBar addSwitchViewHeader(ViewGroup parent, Bitmap screenTypeIcon, Bitmap sidePanelIcon, SwitchViewListener listener) {
        // Unlike addHeaderBar, this adds the bar to parent and returns it, without storing it in
        // headerBar and without hiding it for an empty title.
        ComplexTitleBar titleBar = new ComplexTitleBar(getContext(), screenDef, screenTypeIcon, sidePanelIcon, null, null);
        titleBar.setSwitchViewButtonListener(listener);
        parent.addView(titleBar);
        return titleBar;
    }

    public ComplexTitleBar addHeaderWithActions(Bitmap screenTypeIcon, Bitmap sidePanelIcon, Bitmap actionOneButtonIcon, Bitmap actionTwoButtonIcon, String labelText, SwitchViewListener listener, ActionListener actionListener) {
        // The bar is configured and returned but not added to any parent; the caller has to place
        // it.
        ComplexTitleBar headerBar = new ComplexTitleBar(getContext(), screenDef, screenTypeIcon, sidePanelIcon, actionOneButtonIcon, actionTwoButtonIcon);
        headerBar.setSwitchViewButtonListener(listener);
        headerBar.setActionButtonListener(actionListener);
        return headerBar;
    }

    public ComplexToolbar addSimpleHeader(Bitmap screenTypeIcon, Bitmap actionOneButtonIcon, ActionListener actionListener) {
        // The toolbar carries one action icon; it is neither added to a parent nor stored in a
        // field.
        ComplexToolbar headerBar = new ComplexToolbar(getContext(), screenTypeIcon, actionOneButtonIcon);

        headerBar.setActionButtonListener(actionListener);

        return headerBar;
    }

}
