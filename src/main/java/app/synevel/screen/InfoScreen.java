/*
 * Builds the information screen from a Renderer: a header bar, a scrolling content column with one
 * view per item, and a footer whose next button sends an action. Each item is either a spacer
 * (type 9) or a label/text row inflated from one of two layouts, chosen by its mode. Link items
 * get underlined text and, when tapped, either send an action or open that text as a URL. The
 * screen registers itself as the footer's navigation listener, and back does nothing. setLoading
 * uses header, which only onResponse assigns.
 */
package app.synevel.screen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.header.HeaderBar;

import app.camera3.ClientProxy;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.ui.input.ViewUtils;
import app.sidebar.SidebarListener;
import app.ui.titlebar.api.NavigationListener;
import app.controller.event.SyncEventHandler;
import app.controller.event.action.ActionRequest;
import app.layout.style.Insets;
import app.layout.style.Settings2;
import app.layout.style.Orientation;
import app.layout.view.Renderer;
import app.session.engine.RequestConfig;
import app.session.engine.SessionController;
import app.session.engine.StartupDelegate;
import image.header.view.ViewFactory;

/**
 * Displays the information screen
 */
public class InfoScreen extends AbstractScreen implements NavigationListener {

    public InfoScreen(RequestConfig bar, StartupDelegate context, SidebarListener sideBarListener) {
        super(R.layout.info_screen, bar, context, sideBarListener);
    }


    @Override
    public void onResponse(final SyncEventHandler screenData) {
        // Both the Renderer cast and the later calls assume the handler carries info-screen data;
        // any other handler type throws ClassCastException here.
        final Renderer info = (Renderer) screenData;
        final Settings2 settings = screenData.getStyle();
        header = ViewStyles.buildHeaderBar(view, screenData, R.id.InfoScreenHeaderBar, model, null);
        LinearLayout mainLayout = findView(R.id.InfoScreen, LinearLayout.class);
        LinearLayout container = findView(R.id.InfoScreenContentLayout, LinearLayout.class);
        View scrollParent = ViewUtils.findScrollParent(container);
        ViewStyles.applyScrollViewState(scrollParent, info);
        // Start insets become the container's margins and end insets its padding.
        ViewStyles.applyMarginsToViews(info.getStartInsets(), container);
        ViewStyles.applyPaddingToViews(info.getEndInsets(), container);
        int depth = info.getDepth();
        // Items are added in index order from 0 to depth-1, so the on-screen order matches the
        // renderer's order; a depth of 0 leaves the container empty.
        for (int i = 0; i < depth; i++) {
            int type = info.getType(i);
            // Type 9 marks a spacer, handled in the else branch; every other type becomes a
            // label/text row.
            if (type != 9) {
                View snippet;
                int layout = R.layout.info_screen_item;
                // Mode 2 selects the rows layout; any other mode keeps the default item layout.
                switch (info.getMode(i)) {
                    case 2:
                        layout = R.layout.info_screen_item_rows;
                        break;
                    default:

                }
                // The view is inflated without a parent, so explicit MATCH_PARENT/WRAP_CONTENT
                // params are set before the item's own margins and padding are applied.
                snippet = ClientProxy.getInstance().getLayoutInflater().inflate(layout, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                snippet.setLayoutParams(params);
                Insets r = info.getMargin(i);
                ViewStyles.applyMarginsToViews(r, snippet);
                Insets p= info.getPadding(i);
                ViewStyles.applyPaddingToViews(p, snippet);
                // Both item layouts must contain the label and text ids; otherwise these lookups
                // return null and setText throws.
                TextView label = (TextView) snippet.findViewById(R.id.InfoScreenItemLabel);
                label.setText(info.getHeader(i));
                Orientation dl = info.getLayout(i);
                ViewStyles.styleTextView(label, dl);
                final TextView text = (TextView) snippet.findViewById(R.id.InfoScreenItemText);
                text.setText(info.getSourceName(i));
                Orientation dt = info.getAxis(i);
                ViewStyles.styleTextView(text, dt);
                // An item is a link when either flag is set. The enabled flag takes priority: with
                // enabled=true and visible=true the row sends action 215 and does not open a URL.
                boolean isLink = info.isEnabledAt(i) || info.isVisibleAt(i);
                if (isLink) {
                    // Replaces the plain text set above with an underlined copy that spans the
                    // whole string.
                    SpannableString yourText = new SpannableString(info.getSourceName(i));
                    yourText.setSpan(new UnderlineSpan(), 0, yourText.length(), 0);
                    text.setText(yourText);
                    if (info.isEnabledAt(i)) {
                        // The label and the text get identical listeners, so a tap on either part
                        // of the row does the same thing.
                        label.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                sendAction(215);
                            }
                        });
                        text.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                sendAction(215);
                            }
                        });
                    } else {
                        label.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The URL is read from the text view at tap time, which holds this
                                // item's source name.
                                openUrl(InfoScreen.this, text.getText().toString());
                            }
                        });
                        text.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                openUrl(InfoScreen.this, text.getText().toString());
                            }
                        });
                    }
                }
                container.addView(snippet);
            } else {
                // The factory returns the spacer with LinearLayout params already attached. The
                // cast relies on that, and margins are converted to pixels and written straight
                // into those params.
                LinearLayout pane = ViewFactory.createSpacerView(getContext(), info, i);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pane.getLayoutParams();
                Insets r = info.getMargin(i);
                params.leftMargin = ViewStyles.toPixels(r.left);
                params.topMargin = ViewStyles.toPixels(r.top);
                params.rightMargin = ViewStyles.toPixels(r.right);
                params.bottomMargin = ViewStyles.toPixels(r.bottom);
                Insets p= info.getPadding(i);
                ViewStyles.applyPaddingToViews(p, pane);
                container.addView(pane);
            }
        }
        // The footer's right button takes the status text plus the two style variants returned by
        // setTouchable(false) and setTouchable(true); the back button is always enabled, but
        // onNavigationBack does nothing.
        footer = findView(R.id.InfoScreenFooterBar, FooterBar.class);
        footer.setNavigationListener(this);
        boolean enablePreviousButton = true;
        footer.setFooterRightButton(info.getStatusText(), settings.setTouchable(false), settings.setTouchable(true));
        footer.setBackButtonEnabled(enablePreviousButton);
        ViewStyles.styleFooterBar(footer, info);
    }

    public HeaderBar header;
    public FooterBar footer;

    @Override
    public void updateHeader() {

    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public void setLoading(boolean loading) {
        // The loading flag sets the sidebar button's visibility; header stays null until
        // onResponse has run.
        header.setSideBarButtonVisibility(loading);
    }

    @Override
    public void setSynevelData(Size2 synevelData) {

    }

    @Override
    public void onNavigationBack() {
    }

    @Override
    public void onNavigationNext() {
        sendAction(241);
    }

    @Override
    public void loadQuestion(ActionRequest screenData, SessionController restartableCallback) {

    }


    /**
     * The URL is parsed as it is; when no app handles the view intent, nothing is opened.
     */
    public static void openUrl(InfoScreen context, String url) {
        Activity activity = ClientProxy.getInstance().activity;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            // No app can open this URL; the tap is ignored.
        }
    }

}
