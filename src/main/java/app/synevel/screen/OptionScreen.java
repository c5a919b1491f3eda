/*
 * Builds a list of option rows from the Frame in `options` and turns taps on them into dialogs or
 * option-change events. buildView walks the frame's items by index and adds either a spacer view
 * (item type 9) or a RowLayout whose view id is its index. Both views go into optionViews and
 * optionList.items in that same order, so index i finds its view again. onItemClick serves both
 * row taps (value null, position = row index) and picks from the selection list (value = row
 * index, position = chosen label index). Every value change is sent as event 244 with an
 * OptionValueChangeData. onResponse is where `options` is assigned, so it must run before
 * buildView, buildScreen or any click handler.
 */
package app.synevel.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.header.HeaderBar;

import java.util.ArrayList;

import app.camera3.ClientProxy;
import app.connect.SplashScreenConfig;
import app.controller.event.SyncEventHandler;
import app.layout.style.Insets;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.view.Frame;
import app.sidebar.SidebarListener;
import app.session.engine.RequestConfig;
import app.session.engine.SessionController;
import app.session.engine.SimplePayload;
import app.session.engine.StartupDelegate;
import app.ui.dialog.SelectionDialog;
import app.ui.entry.ActionEntry;
import app.ui.entry.BaseEntry;
import app.ui.entry.ChoiceEntry;
import app.ui.entry.CheckEntry;
import app.ui.entry.LinkEntry;
import app.ui.entry.SelectionEntry;
import app.ui.entry.TextEntry;
import app.ui.input.ViewStyles;
import app.ui.input.ViewUtils;
import app.ui.list.ListItemClickListener;
import app.ui.list.ListItem;
import app.ui.list.SelectionItemView;
import app.ui.spacer.SpacerView;
import app.ui.titlebar.api.NavigationListener;
import app.ui.widget.WidgetDimens;
import app.ui.input.Size2;
import image.header.StringUtils2;
import app.controller.event.action.ActionRequest;
import app.controller.event.OptionValueChangeData;
import app.layout.request.InteractiveRequest;
import app.controller.event.EventListener;
import image.header.view.ViewFactory;
import ui.dialog.ActionListener;
import ui.dialog.ConfirmDialog;
import ui.dialog.ItemListLayout;
import ui.dialog.KeyAwareDialog;
import ui.dialog.MultiFieldDialog;
import ui.dialog.RowLayout;
import ui.dialog.SingleInputDialog;
import ui.dialog.TextInputDialog;

/**
 * Option screen
 */
public class OptionScreen extends AbstractScreen implements NavigationListener, ActionListener, ListItemClickListener, EventListener {

    /**
     * Created by buildView; setLoading uses it, so setLoading only works after the first build.
     */
    public HeaderBar headerBar;
    public FooterBar footerBar;

    /**
     * The frame that every build, click and refresh reads; onResponse replaces it and rebuilds.
     */
    public Frame options;

    /**
     * Holds one view per option index, in order, so optionViews.get(i) is the view of item i;
     * refreshItem and the divider hiding in buildView rely on this.
     */
    public ArrayList<View> optionViews = new ArrayList<>();

    /**
     * The selection list that is open, if any; onItemClick cancels it first, and onNavigationNext
     * does nothing while it is showing.
     */
    public SelectionDialog listDialog;
    /**
     * Created on the first build and kept; later builds only empty it and fill it again.
     */
    public ItemListLayout optionList;

    public Metrics palette;
    public Settings2 resources;

    public LinearLayout contentLayout;

    public OptionScreen(RequestConfig config, StartupDelegate controller, SidebarListener listener) {
        super(R.layout.option_screen, config, controller, listener);
    }

    @Override
    public void buildView() {

        // Styles are read before any row is built because the row backgrounds, dividers and
        // checkbox drawables use palette and resources.
        resources = options.getStyle();
        palette = options.getMetrics();

        // The header is rebuilt on every call, so the model and frame in use at build time set its
        // look.
        headerBar = ViewStyles.buildHeaderBar(view, options, R.id.OptionScreenHeaderBar, model, null);

        optionViews.clear();

        // Looked up once and cached; buildScreen and onResponse reuse the same container.
        if (contentLayout == null) {
            contentLayout = findView(R.id.OptionScreenMainContent, LinearLayout.class);
        }

        // The frame's start insets become the container margins and its end insets become its
        // padding.
        ViewStyles.applyMarginsToViews(options.getStartInsets(),
                contentLayout);

        ViewStyles.applyPaddingToViews(options.getEndInsets(), contentLayout);

        // set scrolling view state
        ViewStyles.applyScrollViewState(ViewUtils.findScrollParent(contentLayout), options);

        if (optionList == null) {
            Context context = getContext2();
            options.isLocked();
            // Added to the content only on this first creation, so repeated builds never add a
            // second list.
            optionList = new ItemListLayout(context, options.getMetrics());
            contentLayout.addView(optionList);
        }

        // The layout and optionList.items are emptied here, so items lines up with the option indexes.
        optionList.removeAllViews();
        optionList.items.clear();

        // getLevel serves as the item count, so indexes run from 0 to size - 1.
        int size = options.getLevel();

        for (int i = 0; i < size; i++) {

            // Create spacer item
            if (options.getItemType(i) == 9) {
                LinearLayout itemView = ViewFactory.createItemView(getContext2(), options, i);

                // The cast needs createItemView to have given the view LinearLayout params; each
                // inset is converted to pixels before use.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView
                        .getLayoutParams();
                Insets insets = options.getMargin(i);

                layoutParams.leftMargin = ViewStyles.toPixels(insets.left);
                layoutParams.topMargin = ViewStyles.toPixels(insets.top);
                layoutParams.rightMargin = ViewStyles.toPixels(insets.right);
                layoutParams.bottomMargin = ViewStyles.toPixels(insets.bottom);

                ViewStyles.applyPaddingToViews(options.getPadding(i), itemView);

                optionList.items.add(itemView);
                // count the views that are not option rows
                if (!(itemView instanceof RowLayout)) {
                    optionList.spacerCount++;
                }
                optionList.addView(itemView);
                optionViews.add(itemView);

                // Hide the divider of the previous row
                if (i > 0 && optionViews.get(i - 1) instanceof RowLayout) {
                    // Only a previous view that is a row has a divider to hide.
                    RowLayout rowLayout = (RowLayout) optionViews.get(i - 1);
                    // The divider line of a row is the view in its button field, built further
                    // down. With items [row, spacer], row 0 loses its bottom line, so no line sits
                    // right above the spacer.
                    rowLayout.button.setVisibility(View.GONE);
                }

            } else {
                BaseEntry item = options.getNode(i);

                Context context = getContext2();
                RowLayout rowLayout = new RowLayout(context);
                Orientation rootCell = options.getRootCell();
                // The pressed or selected state shows the palette highlight, and the highlight
                // covers the whole row container.
                rowLayout.container.setBackground(ViewFactory.createSelectorBackground(0, palette.getHighlight(), true));
                rowLayout.setId(i);
                rowLayout.label = new TextView(rowLayout.getContext());
                rowLayout.label.setText(options.getItemText(i));
                // Gravity 16 is Gravity.CENTER_VERTICAL. A single ellipsized line keeps every row
                // the same height however long the label is.
                rowLayout.label.setGravity(16);
                rowLayout.label.setMaxLines(1);
                rowLayout.label.setEllipsize(TextUtils.TruncateAt.END);

                if (item instanceof CheckEntry) {
                    // Label and checkbox side by side
                    LinearLayout row = new LinearLayout(rowLayout.getContext());
                    StringUtils2.applyLayoutParams(-1, -2, row);
                    row.setMinimumHeight(WidgetDimens.itemHeight);
                    // Orientation 0 is horizontal, so the label and the checkbox share one line.
                    row.setOrientation(0);
                    row.setGravity(16);
                    // The weights split the width 4 to 1. On a 500 px row the label gets about 400
                    // px and the checkbox cell about 100 px, before the checkbox margin is taken
                    // off.
                    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, -1, 4.0F);
                    rowLayout.label.setLayoutParams(labelParams);
                    row.addView(rowLayout.label);

                    LinearLayout checkLayout = new LinearLayout(rowLayout.getContext());
                    LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
                    checkParams.rightMargin = WidgetDimens.checkMargin;
                    // Gravity 17 centres the checkbox in its cell.
                    checkParams.gravity = 17;
                    checkLayout.setLayoutParams(checkParams);

                    CheckEntry check = (CheckEntry) item;
                    StateListDrawable drawable = ViewFactory.createCheckDrawable(false, resources, palette, true, false);
                    // The checkbox starts from the entry's current checked flag; bindItem below
                    // binds the row again.
                    SelectionItemView checkView = new SelectionItemView(rowLayout.getContext(),
                            SelectionItemView.ItemType.CHECKBOX_OPTIONS, -1, "", check.checked, null, drawable, 0, true,
                            null, null, "", false);
                    checkLayout.addView(checkView);
                    row.addView(checkLayout);
                    // valueView is set in both branches, so bindItem always finds a value view,
                    // either a checkbox or a text line.
                    rowLayout.valueView = checkView;
                    rowLayout.container.addView(row);
                } else {
                    // Label above the value text
                    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-1, -2);
                    rowLayout.label.setLayoutParams(labelParams);
                    LinearLayout row = new LinearLayout(rowLayout.getContext());
                    row.setMinimumHeight(WidgetDimens.itemHeight);
                    // Orientation 1 stacks the label above the single-line value text.
                    row.setOrientation(1);
                    row.setGravity(16);

                    LinearLayout textLayout = new LinearLayout(rowLayout.getContext());
                    textLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                    textLayout.setOrientation(1);
                    textLayout.setGravity(16);
                    textLayout.addView(rowLayout.label);

                    TextView valueText = new TextView(rowLayout.getContext());
                    valueText.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                    rowLayout.valueView = valueText;
                    valueText.setEllipsize(TextUtils.TruncateAt.END);
                    valueText.setLines(1);
                    textLayout.addView(valueText);
                    row.addView(textLayout);
                    rowLayout.container.addView(row);
                }

                // Binding happens after valueView is in place. refreshItem makes the same call
                // later to update one row without a rebuild.
                rowLayout.bindItem(item, options, rootCell, i);

                // This line-height bar in the palette hue is the row's bottom divider. A spacer
                // that comes right after the row hides it.
                rowLayout.button = new View(rowLayout.getContext());
                rowLayout.button.setLayoutParams(new LinearLayout.LayoutParams(-1, WidgetDimens.lineHeight));
                rowLayout.button.setBackgroundColor(palette.getHue());
                rowLayout.addView(rowLayout.button);

                // The listener reads the view id, so the id has to stay equal to the index (see
                // below).
                rowLayout.setOnClickListener(new OptionClickListener(this));

                rowLayout.setMargin(options.getMargin(i));
                rowLayout.setPadding(options.getPadding(i));

                // Critical! The option view id is its index
                rowLayout.setId(i);

                // It is added to both lists at the same index as optionViews, which keeps the
                // three collections in step.
                optionList.items.add(rowLayout);
                optionList.addView(rowLayout);
                optionViews.add(rowLayout);

            }

        }

        // Looked up once; later builds only restyle it and set its listener again.
        if (footerBar == null) {
            footerBar = findView(R.id.OptionScreenFooterBar, FooterBar.class);
        }
        footerBar.setNavigationListener(this);

        // The right button shows the frame's action text. Pressing it reaches onNavigationNext
        // through the listener set above.
        footerBar.setFooterRightButton(options.getActionText(),
                resources.setTouchable(false),
                resources.setTouchable(true));
        footerBar.setBackButtonEnabled(true);

        ViewStyles.styleFooterBar(footerBar, options);

        // Select the only element directly if it has type 18
        if (size == 1 && options.getNode(0).code == 18) {
            // A lone code-18 entry opens at once. If it is a selection, a pick from it confirms
            // the screen through the delayed action in onItemClick.
            onItemClick(0, null);
        }

    }

    /** Empties what the last build added, so that buildView fills the screen again. */
    public void resetView() {
        // optionList.items is not emptied here; buildView clears it itself before filling it
        // again.
        optionViews.clear();
        if (optionList != null) {
            optionList.removeAllViews();
        }
    }

    /** Builds the screen anew for the same options. */
    public void buildScreen() {
        resetView();
        buildView();
    }

    @Override
    public void onResponse(SyncEventHandler eventHandler) {
        // The old views are removed before the new frame is assigned; the cast requires the
        // handler to be a Frame.
        resetView();
        options = (Frame) eventHandler;
        buildView();
    }

    @Override
    public void refresh() {
        // This only redraws. Changed values need refreshItem or a rebuild.
        contentLayout.invalidate();
    }

    @Override
    public void setSynevelData(Size2 size2) {
    }

    @Override
    public void onItemClick(int position, Object value) {

        if (listDialog != null) {
            // Closing the list first also dismisses the dialog after a pick, because picks come
            // back through this same method.
            listDialog.cancel();
        }
        // Click on an option row
        if (value == null) {

            // position is the tapped view's id, which buildView set to the option index.
            final BaseEntry e = options.getNode(position);

            if (e instanceof CheckEntry) {

                CheckEntry be = (CheckEntry) e;

                // Code 13 also drives the side bar, but only when the model's viewState is 2. In
                // landscape the sidebar visibility and layout sizes are updated at once with the
                // new value.
                if (e.code == 13) {

                    // The new value is the inverse of the stored flag. The model is cast to
                    // DeviceSettings, so this path needs such a model.
                    boolean checked = !((CheckEntry) e).checked;
                    DeviceSettings settings = (DeviceSettings) model;
                    if (settings.viewState == 2) {

                        settings.sideBarEnabled = checked;
                        DeviceSettings.sideBarVisible = checked;
                        AbstractScreen loading = settings.activeScreen;
                        if (loading != null) {
                            loading.setLoading(!checked && checked && settings.isLandscape());
                        }

                        if (settings.isLandscape()) {
                            settings.setSideBarVisible(DeviceSettings.sideBarVisible && checked);
                            settings.updateLayoutSizes(DeviceSettings.sideBarVisible && checked);
                        }

                    }
                }

                // The event carries the toggled value; this method does not change the entry's own
                // checked flag.
                OptionValueChangeData data = new OptionValueChangeData(e.code, !be.checked);

                this.sendEvent(244, new SimplePayload(data));

            } else if (e instanceof SelectionEntry) {

                ArrayList<ListItem> list = new ArrayList<>();
                String title = e.label;

                String[] labels = ((SelectionEntry) e).labels;

                int selectIndex = ((SelectionEntry) e).selectedIndex;

                for (int i = 0; i < labels.length; i++) {
                    // Each item id is its label index i, and the row index is passed with it. The
                    // branch below treats position as the picked label index and value as the row
                    // index. An item is preselected only when selectedIndex is not -1 and equals
                    // i.
                    list.add(new ListItem(i, labels[i], null, null, null, position, null,
                            options.getThemeStyle(), (byte) 0, (selectIndex != -1 && i == selectIndex), null));
                }

                // This screen is the listener, so a pick comes back into onItemClick with a
                // non-null value.
                listDialog = new SelectionDialog(title, (byte) 0, list, this, options);
                listDialog.show();
            } else if (e instanceof LinkEntry) {

                TextInputDialog dialog = new TextInputDialog((LinkEntry) e, OptionScreen.this,
                        options);
                // showPopup sizes the dialog's window before it is shown.
                showPopup(dialog);

            } else if (e instanceof TextEntry) {
                SingleInputDialog dialog = new SingleInputDialog((TextEntry) e,
                        OptionScreen.this, options);
                showPopup(dialog);
            } else if (e instanceof ActionEntry) {
                ConfirmDialog dialog = new ConfirmDialog((ActionEntry) e, OptionScreen.this, options);
                showPopup(dialog);
            } else if (e instanceof ChoiceEntry) {
                MultiFieldDialog dialog = new MultiFieldDialog((ChoiceEntry) e,
                        OptionScreen.this, options);
                showPopup(dialog);
            }

        } else {

            // Choice in the selection list; value is the option index
            if (value instanceof Integer) {
                // p is the row index and position is the picked label index within that entry.
                int p = (Integer) value;

                final BaseEntry e = options.getNode(p);

                if (e instanceof SelectionEntry) {

                    if (e.code == 29) {
                        // text scale in percent
                        double scale = ((Integer) ((SelectionEntry) e).options[position]).intValue();
                        scale = scale / 100.0;
                        SplashScreenConfig.textScale = scale;
                    }

                    // The raw option value at the picked index is sent, not its label.
                    OptionValueChangeData data = new OptionValueChangeData(e.code, ((SelectionEntry) e).options[position]);

                    this.sendEvent(244, new SimplePayload(data));

                    // A screen that holds only a code-18 selection confirms by itself. The 400 ms
                    // delay runs on the Handler of the calling thread's looper, then action 240 is
                    // sent.
                    if (options.getLevel() == 1) {

                        if (e.code == 18) {

                            // Confirm the screen after a short delay
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    sendAction(240);

                                }
                            }, 400L);

                        }
                    }
                }
            }

        }
    }

    @Override
    public void onPause2() {

    }

    @Override
    public boolean isComplete() {
        // Always complete, so nothing here blocks leaving the screen.
        return true;
    }

    @Override
    public void setLoading(boolean loading) {
        // The flag decides whether the header's side-bar button shows.
        headerBar.setSideBarButtonVisibility(loading);
    }

    @Override
    public void updateHeader() {
    }

    @Override
    public void loadQuestion(ActionRequest question, SessionController session) {

        // Only interactive requests are attached to this screen; other requests are ignored.
        if (question instanceof InteractiveRequest) {
            ((InteractiveRequest) question).attach(this);
        }

    }

    @Override
    public void onNavigationBack() {

    }

    @Override
    public void onNavigationNext() {
        // While the selection list is open, Next is ignored, so the screen cannot be sent
        // mid-choice.
        if (listDialog != null && listDialog.isShowing()) {
            return;
        }
        // Event 241 is sent without a payload when the footer's right button is used.
        sendEvent(241, null);
    }

    /**
     * The payload is built from the entry's type, and event 244 is sent on a new background
     * thread. An entry of none of the four types still sends 244, with a null data object.
     */
    public void dispatchItemEvent(final BaseEntry entry) {

        entry.toString();

        new Thread(new Runnable() {
            @Override
            public void run() {

                OptionValueChangeData data = null;
                if (entry instanceof ActionEntry) {

                    // Action code 10 opens a document picker and dismisses the keyboard before the
                    // event is sent.
                    if (entry.code == 10) {
                        ViewFactory.openDocumentPicker(getContext2(), 0L, "", 0L, 0, 0);
                        ViewFactory.dismissKeyboard(getContext2());
                    }

                    data = new OptionValueChangeData(entry.code, null);
                } else if (entry instanceof ChoiceEntry) {
                    data = new OptionValueChangeData(entry.code, ((ChoiceEntry) entry).source);
                } else if (entry instanceof LinkEntry) {
                    data = new OptionValueChangeData(entry.code, ((LinkEntry) entry).cache);
                } else if (entry instanceof TextEntry) {
                    data = new OptionValueChangeData(entry.code, ((TextEntry) entry).text);
                }

                sendEvent(244, new SimplePayload(data));

            }
        }).start();

    }

    public final void showPopup(KeyAwareDialog dialog) {

        // The width comes from ClientProxy's screen size and the height wraps the content. The
        // window is sized before show, so the dialog opens at that size.
        int dialogWidth = ClientProxy.getInstance().getScreenSize();

        int dialogHeight = LinearLayout.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setLayout(dialogWidth,
                dialogHeight);

        dialog.show();
    }

    public void refreshItem(int i) {

        // Returns early if the list was never built. i must be a valid option index.
        if (optionList == null) {
            return;
        }

        if (options.getItemType(i) != 9) {
            // optionViews.get(i) is the row at index i only because buildView added one view per
            // index, in order.
            RowLayout r = (RowLayout) optionViews.get(i);

            r.bindItem(options.getNode(i), options, options.getRootCell(), i);
        } else {
            // The spacer is read from optionList.items and must be a SpacerView, so createItemView
            // has to return one for type 9.
            SpacerView v = (SpacerView) optionList.items.get(i);
            v.bind(options, i);
        }

    }
}
