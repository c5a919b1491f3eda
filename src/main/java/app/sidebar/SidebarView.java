/*
 * Builds the sidebar panel: a vertical LinearLayout with an inflated title bar (header background,
 * translated title, open/close toggle) above a SidebarTreeList built from the Header model. The
 * separator under the header is styled inside a one-shot global-layout listener, because a
 * blendable colour pair samples its second colour from the rendered root view, which only has
 * pixels after layout. registerLayoutListener runs at construction, after a toggle click and after
 * a configuration change. Each run re-styles the same separator and attaches it only if it has no
 * parent.
 */
package app.sidebar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera3.ClientProxy;
import app.layout.style.ColorPair;
import app.layout.view.Header;
import app.synevel.screen.AbstractScreen;
import app.synevel.screen.DeviceSettings;
import app.ui.input.DisplayUtils;
import app.ui.input.ViewStyles;
import app.ui.widget.SeparatorView;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;

/**
 * SidebarView
 * <p>
 * Shows the sidebar navigation in the device. It consists of a linear layout with
 * two childs: the header bar and the tree list.
 */
public class SidebarView extends LinearLayout implements View.OnClickListener {

    public final Header model;
    /**
     * 6 dp in pixels, applied to all four sides of the tree list.
     */
    public final int padding;
    public final TextView titleView;
    public final LinearLayout headerSeparatorLayout;
    public final ZenlaroCompoundButton toggleButton;
    public final LinearLayout titleBar;
    public final LinearLayout headerBar;
    public SidebarListener listener;
    /**
     * Created on the first layout callback and reused by every later registration.
     */
    public SeparatorView separator;
    public SidebarTreeList treeView;
    /**
     * Overwritten by each registerLayoutListener call.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * A width of 0 with the given weight makes the panel's width a weighted share of its
     * LinearLayout parent.
     */
    public SidebarView(final Context context,
                       final Header model,
                       final float weight,
                       final SidebarListener listener) {

        super(context);

        this.setContentDescription("SidebarView");
        // Descendants cannot take focus; together with the tree list's own setFocusable calls,
        // this keeps focus out of the sidebar.
        this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        this.model = model;
        this.listener = listener;
        this.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, weight));
        this.setOrientation(VERTICAL);

        this.setFocusable(false);
        this.setFocusableInTouchMode(false);

        this.padding = (int) DisplayUtils.dpToPx(6f);

        // initialize and set of titleBar
        this.titleBar = (LinearLayout) ClientProxy.getInstance().getLayoutInflater().inflate(R.layout.sidebar_titlebar, null);
        this.headerBar = (LinearLayout) titleBar.findViewById(R.id.SideBarHeaderBarLayout);
        this.headerSeparatorLayout = (LinearLayout) titleBar.findViewById(R.id.SideBarHeaderBarSeparatorLayout);

        // set background of titleBar
        ViewStyles.applyBackgroundFill(model.getMetrics().getBorder(), headerBar, 1);

        // Clicks on the title bar reach onClick too, but it only acts on the toggle button.
        titleBar.setOnClickListener(this);

        // set title of titleBar
        titleView = (TextView) titleBar.findViewById(R.id.SideBarTitle);
        ViewStyles.styleTextView(titleView, model.getTitleStyle());
        titleView.setText(ClientProxy.getInstance().translator.getText("options-showSideNav"));

        // set title button
        this.toggleButton = (ZenlaroCompoundButton) titleBar.findViewById(R.id.SideBarTitleBarButton);
        toggleButton.setContentDescription("SIDEBAR_OPEN_CLOSE");
        toggleButton.setBackground(ViewFactory.createToggleBackground(getContext(), (Bitmap) model.getStyle().getImage(false), (Bitmap) model.getStyle().getImage(true)));
        toggleButton.setOnClickListener(this);

        addView(titleBar);

        model.getStyle();
        // The tree takes its hierarchy from getAlignment, its initial selection keys from
        // getColumns, and its indent metrics from getMetrics.
        this.treeView = new SidebarTreeList(context, model.getAlignment(),
                model.getColumns(), model.isSticky(), listener,
                model.getPreferences(), (model.getMetrics()));
        this.treeView.setPadding(padding, padding, padding, padding);

        // Registered before the tree is added; the callback fires on a later layout pass.
        registerLayoutListener();

        this.addView(this.treeView);

    }

    /**
     * Static, so every SidebarView shares it, and it holds the last colour sampled by any of them.
     */
    public static int backgroundColor = Color.WHITE;

    public final void registerLayoutListener() {

        try {
            this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressWarnings("deprecation")
                public void onGlobalLayout() {
                    // Removes itself first, so each registration styles the separator only once.
                    headerSeparatorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    try {

                        ColorPair degradation = model.getMetrics().getVertical();

                        // Samples the root's drawing cache at x = this view's width minus 1 and y
                        // = the bitmap's last row (for a 300 px wide view, x = 299). The sampled
                        // colour becomes the second value of a new ColorPair with the same first
                        // value and weight.
                        if (degradation.isBlendable()) {
                            getRootView().setDrawingCacheEnabled(true);
                            getRootView().buildDrawingCache();

                            Bitmap cacheBitmap = getRootView().getDrawingCache();
                            backgroundColor = cacheBitmap.getPixel(getWidth() - 1, cacheBitmap.getHeight() - 1);
                            getRootView().setDrawingCacheEnabled(false);
                            cacheBitmap.recycle();
                            degradation = new ColorPair(degradation.getFirstValue(), backgroundColor, degradation.weight, true);
                        }

                        if (separator == null) {
                            separator = new SeparatorView(getContext());
                        }

                        Object background = ViewStyles.createBackgroundDrawable(degradation,
                                degradation.getFirstValue());
                        // A result of any other type leaves the separator's background unchanged.
                        if (background instanceof Integer) {
                            separator.setSeparatorBackgroundColor((Integer) background);
                        } else if (background instanceof PaintDrawable) {
                            separator.setSeparatorBackgroundDrawable((PaintDrawable) background);
                        }
                        separator.setSeparatorColor(model.getMetrics().getOpacity());
                        separator.setSeparatorWeight(model.getHeaderSeparatorWeight());
                        separator.setSeparatorStyle(model.getHeaderSeparatorStyle());
                        separator.setSeparatorVisibility(model.isHeaderSeparatorVisible());

                        // Repeated registrations reuse the same separator, so it is added only
                        // while it has no parent.
                        if (separator.getParent() == null) {
                            headerSeparatorLayout.addView(separator);
                        }
                    } catch (Exception ex) {
                        Log.d("SideBarLog", "Exception in SideBarView: " + ex.toString());
                    }
                }
            };

            this.headerSeparatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    layoutListener);
        } catch (Exception e) {
            Log.d("SideBarLog", "Exception in SideBarView: " + e.toString());
        }
    }

    /**
     * Assumes the listener is a DeviceSettings; any other SidebarListener makes the cast throw
     * ClassCastException. It hides the sidebar, marks the active screen as loading if there is
     * one, and re-registers the layout listener so the separator is styled again on the next
     * layout.
     */
    @Override
    public void onClick(View view) {

        if (view.equals(this.toggleButton)) {
            ((DeviceSettings) listener).setSidebarVisible(false);
            AbstractScreen activeScreen = ((DeviceSettings) listener).activeScreen;
            if (activeScreen != null) {
                activeScreen.setLoading(true);
            }

            this.invalidate();
            registerLayoutListener();
        }
    }

    /**
     * Re-registering after rotation or similar changes re-samples the background colour and
     * re-styles the separator on the next layout pass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        registerLayoutListener();
    }


}
