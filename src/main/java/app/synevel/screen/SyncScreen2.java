/*
 * A sync progress screen built from the sync_screen layout once onResponse delivers a Model. That
 * call fills the header, background, icon, one SyncIndicator row per item type, a two-line status
 * text, a wait text and a footer with a single right button. Column weights come from the model,
 * given the decor width and 8 dp of extra space, and setSynevelData recomputes them and pushes
 * them to each mapped indicator. setWaitText switches between the wait text and the indicator
 * rows. Until onResponse runs, the model and views are null, so the setters and setSynevelData
 * must follow it.
 */
package app.synevel.screen;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.session.engine.RequestConfig;
import app.session.engine.SessionController;
import app.session.engine.StartupDelegate;
import app.core.event.ActionEvent;
import app.controller.event.action.ActionRequest;
import app.core.event.view.SyncView;
import app.error.input.KeyListener;
import app.controller.event.SyncEventHandler;
import app.controller.event.SyncDisplay;
import app.layout.view.Model;
import app.wire.item.ItemType;
import app.layout.style.Orientation;
import app.camera3.ClientProxy;
import app.ui.titlebar.api.NavigationListener;
import app.ui.sync.SyncIndicator;
import app.ui.input.DisplayUtils;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.footer.FooterBar;

import java.util.Enumeration;
import java.util.Hashtable;

public class SyncScreen2 extends AbstractScreen implements NavigationListener, SyncView, KeyListener {
    /**
     * One array is shared by every indicator and is replaced on each recomputation.
     */
    public int[] columnWeights;

    public LinearLayout indicatorLayout;
    /**
     * Keyed by ItemType.code. Only the indicators reachable through this map get new weights in
     * setSynevelData.
     */
    public Hashtable<Byte, SyncIndicator> columnViews = new Hashtable<Byte, SyncIndicator>();
    public TextView statusTextView;
    public TextView waitTextView;

    public Model model;

    public FooterBar footerBar;

    public SyncScreen2(RequestConfig requestConfig, StartupDelegate delegate) {
        super(R.layout.sync_screen, requestConfig, delegate, null);
    }

    @Override
    public void onResponse(SyncEventHandler model) {
        // The cast requires the handler to be a Model.
        this.model = (Model) model;
        ViewStyles.buildHeaderBar(view, model, R.id.SyncScreenHeaderBar, null, null);
        /*
         * SyncScreen Layout Configuration
         */
        int screenWidth = ClientProxy.getInstance().getDecorViewSize().width;
        // Example: at density 2, priceWidth is 8 px and extraSpace 16 px. This screen is passed as
        // the SyncView, whose measureText delegates to ViewFactory.
        int priceWidth = (int) DisplayUtils.dpToPx(4.0f);
        int extraSpace = 2 * priceWidth;
        columnWeights = this.model.computeWeights(screenWidth, extraSpace, this);
        LinearLayout root = findView(R.id.SyncScreen, LinearLayout.class);
        ViewStyles.applyBackgroundFill(this.model.getMetrics().getFill(), root, 0);
        /*
         * Sync icon
         */
        ImageView logo = findView(R.id.SyncScreenSyncIcon, ImageView.class);
        logo.setImageBitmap((Bitmap) this.model.getValueObject());
        /*
         * Sync Indicator Layout Configuration
         */
        indicatorLayout = findView(R.id.SyncIndicatorLayout, LinearLayout.class);
        ItemType[] itemTypes = this.model.getItemTypes();
        // One indicator per item type, keyed by its code. If a code repeats, the later view
        // replaces the map entry but both stay in the layout, and only the later one gets new
        // weights.
        for (int i = 0; i < itemTypes.length; i++) {
            SyncIndicator columnView = new SyncIndicator(getContext2());
            ItemType itemType = itemTypes[i];
            columnView.update(itemType.name, itemType.key, this.model.getDefaultStyle(), this.model.getRootStyle());
            columnView.setColumnWeights(columnWeights);
            columnViews.put(itemType.code, columnView);
            indicatorLayout.addView(columnView);
        }
        /*
         * Status Line Configuration
         */
        statusTextView = findView(R.id.SyncScreenSyncStatusTextView, TextView.class);
        statusTextView.setLines(2);
        statusTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        ViewStyles.styleTextView(statusTextView, this.model.getSecondaryStyle());
        // The status box width is fixed from the model's key text inside setStatusText.
        setStatusText(this.model.getLabelText());
        /*
         * Sub-Status-Line Configuration
         */
        waitTextView = findView(R.id.SyncScreenSyncWaitTextView, TextView.class);
        Orientation stringstyle = this.model.getPrimaryFrame();

        ViewStyles.styleText(waitTextView, stringstyle, (byte) 2, stringstyle.color);
        setWaitText(this.model.getSummaryText());
        /*
         * FooterBar and Navigation Listener
         */
        footerBar = findView(R.id.SyncScreenFooterBar, FooterBar.class);
        footerBar.setNavigationListener(this);
        // hide action button layout in the footer bar
        View navigationLinearLayout = footerBar.findViewById(R.id.FooterBarActionButtonLinearLayout);
        if (navigationLinearLayout != null) {
            navigationLinearLayout.setVisibility(View.GONE);
        }
        // set Footer Right Button
        footerBar.setFooterRightButton(this.model.getStatusText(),
                (Bitmap) model.getStyle().getIcon(false),
                (Bitmap) model.getStyle().getIcon(true));
        ViewStyles.styleFooterBar(footerBar, this.model);
    }

    /** Lets a sync state that shows its progress push it into this screen. */
    @Override
    public void bind(SyncEventHandler model) {
        if (model instanceof SyncDisplay) {
            ((SyncDisplay) model).bind(this);
        }
    }

    public Model getModel2() {
        return model;
    }

    public Hashtable<Byte, SyncIndicator> getIndicatorViews() {
        return columnViews;
    }

    public int[] getColumnWeights() {
        return columnWeights;
    }

    public LinearLayout getIndicatorLayout() {
        return indicatorLayout;
    }

    public FooterBar getFooterBar() {
        return footerBar;
    }

    @Override
    public int measureText(String s, Orientation style) {
        return ViewFactory.measureText(s, style, getContext2());
    }

    @Override
    public void updateHeader() {
    }

    @Override
    public void setSynevelData(Size2 size) {
        // Width comes from the decor view as in onResponse, so for the same width the weights
        // match the first ones.
        int screenWidth = ClientProxy.getInstance().getDecorViewSize().width;
        int priceWidth = (int) DisplayUtils.dpToPx(4.0f);
        int extraSpace = 2 * priceWidth;

        columnWeights = this.model.computeWeights(screenWidth, extraSpace, this);
        for (Enumeration<SyncIndicator> e = columnViews.elements(); e.hasMoreElements(); ) {
            SyncIndicator column = e.nextElement();
            column.setColumnWeights(columnWeights);
        }
        // Weights were set on each indicator directly; invalidate redraws the row layout.
        indicatorLayout.invalidate();
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed; other keys return false and are left for other handlers.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Sends the same action as onNavigationBack.
        sendAction(242);
        return true;
    }

    @Override
    public void loadQuestion(ActionRequest actionRequest, SessionController sessionController) {
        // Only ActionEvent requests register this screen as their listener; other requests are
        // ignored.
        if (actionRequest instanceof ActionEvent) {
            ActionEvent pce = (ActionEvent) actionRequest;
            pce.attachListener(this);
        }
    }

    @Override
    public void onNavigationNext() {
    }

    @Override
    public void onNavigationBack() {
        sendAction(242);
    }

    public void setStatusText(String text) {
        // The width is measured from the model's key text, not from the given text, so the box
        // keeps one width as its text changes and longer text wraps within the two lines.
        int width = measureText(model.getKeyText(), model.getSecondaryStyle());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        statusTextView.setLayoutParams(layoutParams);
        statusTextView.setText(text);
    }

    public void setWaitText(String text) {
        // Empty text shows the indicator rows and hides the wait text, and non-empty text does the
        // reverse, so exactly one of the two is visible.
        waitTextView.setVisibility(StringUtils2.isEmpty(text) ? View.GONE : View.VISIBLE);
        waitTextView.setText(text);
        indicatorLayout.setVisibility(StringUtils2.isEmpty(text) ? View.VISIBLE : View.GONE);
    }
}
