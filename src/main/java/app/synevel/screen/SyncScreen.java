/*
 * Shows sync progress from the Tree given to onResponse: a status text and icon, one SyncIndicator
 * row per item type, optional message lines between two dividers, and a footer. Column weights
 * come from the decor view width and are shared by all indicator rows. setSynevelData recomputes
 * them on resize and pushes them to each row. The footer's back action and the Enter, Space and
 * D-pad centre keys all send action 240. syncModel is set only in onResponse, so setSynevelData
 * and createDivider need onResponse to have run first.
 */
package app.synevel.screen;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.footer.FooterBar;

import java.util.ArrayList;
import java.util.List;

import app.camera3.ClientProxy;
import app.controller.event.SyncEventHandler;
import app.layout.style.Orientation;
import app.layout.view.Tree;
import app.session.engine.RequestConfig;
import app.session.engine.SessionController;
import app.session.engine.StartupDelegate;
import app.ui.input.DisplayUtils;
import app.ui.input.ViewStyles;
import app.ui.input.Size2;
import app.ui.sync.SyncIndicator;
import app.ui.titlebar.api.NavigationListener;
import app.ui.widget.WidgetDimens;
import app.wire.item.ItemLabel;
import app.wire.item.ItemType;
import app.controller.event.action.ActionRequest;
import app.error.input.KeyListener;
import image.header.view.ViewFactory;

/**
 * Synchronisation screen.
 * <p>
 * Displays the sync progress
 */
public class SyncScreen extends AbstractScreen implements NavigationListener, KeyListener {

    public FooterBar footerBar;

    // Views
    public Tree syncModel;
    /**
     * One weight array shared by every indicator row; all rows get it together.
     */
    public int[] columnWeights;
    public LinearLayout indicatorLayout;
    /**
     * Keeps each row so setSynevelData can give it new weights without rebuilding.
     */
    public List<SyncIndicator> rowViews = new ArrayList<SyncIndicator>();

    public SyncScreen(RequestConfig config, StartupDelegate controller) {
        super(R.layout.sync_screen, config, controller, null);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResponse(SyncEventHandler eventHandler) {

        // Build model
        Tree syncModel = (Tree) eventHandler;
        // Kept for later calls. The weights below use the decor width less (int) dpToPx(4) * 2; at
        // density 2 that is 8 * 2 = 16 px.
        this.syncModel = syncModel;

        // Frame size
        columnWeights = syncModel.computeWeights(ClientProxy.getInstance().getDecorViewSize().width,
                (int) DisplayUtils.dpToPx(4.0F) * 2, this);

        // Builds the header from the handler with no model.
        ViewStyles.buildHeaderBar(view, eventHandler, R.id.SyncScreenHeaderBar, null, null);

        LinearLayout background = findView(R.id.SyncScreen, LinearLayout.class);

        ViewStyles.applyBackgroundFill(syncModel.getMetrics().getVertical(), background, 0);

        LinearLayout mainContent = findView(R.id.SyncScreenMainContent, LinearLayout.class);

        indicatorLayout = findView(R.id.SyncIndicatorLayout, LinearLayout.class);

        TextView header = findView(R.id.SyncScreenSyncWaitTextView, TextView.class);
        // The wait text stays hidden; the status text below shows the message instead.
        header.setVisibility(View.GONE);

        TextView status = findView(R.id.SyncScreenSyncStatusTextView, TextView.class);
        // Two fixed lines, top-centred, keep the layout from jumping as the status text changes
        // length.
        status.setLines(2);
        status.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        Orientation footerStyle = syncModel.getFooterStyle();
        ViewStyles.styleText(status, footerStyle, (byte) 2,
                footerStyle.color);
        status.setText(syncModel.getText());

        // Center layout
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // These wrap-content params, centred horizontally, replace the status text's layout params
        // from the layout file.
        params.gravity = Gravity.CENTER_HORIZONTAL;
        status.setLayoutParams(params);

        ImageView icon = findView(R.id.SyncScreenSyncIcon, ImageView.class);
        // The model's payload must be a Bitmap for this cast.
        icon.setImageBitmap((Bitmap) syncModel.getPayload());

        // Indicators
        ItemType[] types = syncModel.getItemTypes();
        // One row per item type, each built with the model's default and root styles and the
        // shared weights.
        for (int i = 0; i < types.length; i++) {

            SyncIndicator row = new SyncIndicator(getContext2());
            row.update(types[i].name, types[i].key, syncModel.getDefaultStyle(),
                    syncModel.getRootStyle());
            row.setColumnWeights(columnWeights);
            indicatorLayout.addView(row);
            rowViews.add(row);

        }

        // Messages
        LinearLayout messagesLayout = findView(R.id.SyncMessagesLayout, LinearLayout.class);

        ItemLabel[] items = syncModel.getChildren();

        if (items.length > 0) {

            // Add divider
            messagesLayout.addView(createDivider());

            // Each message is a full-width, centred line styled with the header style. Its padding
            // is asymmetric: small left, large right.
            for (int i = 0; i < items.length; i++) {

                TextView message = new TextView(getContext2());
                message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                message.setText(items[i].text);
                message.setGravity(Gravity.CENTER_HORIZONTAL);
                message.setPadding(WidgetDimens.marginSmall, WidgetDimens.marginMedium,
                        WidgetDimens.marginLarge, WidgetDimens.paddingSmall);
                Orientation headerStyle = syncModel.getHeaderStyle();
                ViewStyles.styleText(message, headerStyle, (byte) 2,
                        headerStyle.color);
                messagesLayout.addView(message);

            }

            // A second divider closes the message block, so it sits between two lines.
            messagesLayout.addView(createDivider());
        } else {
            // Hide if empty for no more white space
            messagesLayout.setVisibility(View.GONE);
        }

        footerBar = findView(R.id.SyncScreenFooterBar, FooterBar.class);
        footerBar.setNavigationListener(this);

        // The left button shows the model's status text; the two style icons are passed, one for
        // each state.
        footerBar.setFooterLeftButton(syncModel.getStatusText(),
                (Bitmap) eventHandler.getStyle().getIcon(false),
                (Bitmap) eventHandler.getStyle().getIcon(true));
        ViewStyles.styleFooterBar(footerBar, syncModel);

    }

    /**
     * Measures the width of a text in the given style.
     */
    @Override
    public int measureText(String text, Orientation style) {
        return ViewFactory.measureText(text, style, getContext2());
    }

    @Override
    public void setSynevelData(Size2 size2) {

        // Resize
        columnWeights = syncModel.computeWeights(ClientProxy.getInstance().getDecorViewSize().width,
                (int) DisplayUtils.dpToPx(4.0F) * 2, this);

        // Every row gets the same new array, so their columns stay aligned.
        for (SyncIndicator row : rowViews) {
            row.setColumnWeights(columnWeights);
        }

        indicatorLayout.invalidate();

    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {

        // Enter, Space and D-pad centre act like the footer's back action.
        if (i == KeyEvent.KEYCODE_ENTER || i == KeyEvent.KEYCODE_SPACE || i == KeyEvent.KEYCODE_DPAD_CENTER) {
            sendAction(240);
            // True marks the key as handled; any other key returns false and is left to other
            // handlers.
            return true;
        }

        return false;
    }

    public final View createDivider() {

        // Uses the model's hue, so it needs onResponse to have set syncModel.
        View divider = new View(getContext2());
        divider.setBackgroundColor(syncModel.getMetrics().getHue());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                WidgetDimens.strokeWidth);

        // Full-width, one stroke thick, inset by the row minimum height on both sides, with more
        // space below than above.
        params.leftMargin = WidgetDimens.rowMinHeight;
        params.rightMargin = WidgetDimens.rowMinHeight;
        params.topMargin = WidgetDimens.gutterMedium;
        params.bottomMargin = WidgetDimens.gutterLarge;
        divider.setLayoutParams(params);

        return divider;

    }

    @Override
    public void updateHeader() {
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void loadQuestion(ActionRequest question, SessionController session) {
    }

    @Override
    public void onNavigationBack() {
        // Back sends action 240, as the confirm keys do; Next does nothing on this screen.
        sendAction(240);
    }

    @Override
    public void onNavigationNext() {
    }

}
