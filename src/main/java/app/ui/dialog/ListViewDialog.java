/*
 * Base for list dialogs. It inflates a shared list layout on the client's activity and colours the
 * content area and scrollbar from the metrics. Subclasses then append rows with addItemView. Each
 * row gets a minimum height and, unless it is a spacer, this dialog as its click listener, so
 * subclasses handle taps in onClick.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zenlaro.client.android.muve.street.app.R;

import app.camera3.ClientProxy;
import app.layout.style.Metrics;
import app.layout.style.Settings2;
import app.ui.input.ViewStyles;
import app.ui.spacer.SpacerView;
import app.ui.widget.WidgetDimens;

/**
 * Base class for modal list dialogs.
 */
public abstract class ListViewDialog extends ThemedDialog implements View.OnClickListener {

  public final Metrics settings;
  public final View rootView;
  public final LinearLayout contentLayout;

  public ListViewDialog(Metrics metrics, boolean ambient, Settings2 defaultSettings) {
    super(ClientProxy.getInstance().activity);
    this.settings = metrics;
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    rootView = inflater.inflate(R.layout.listview_dialog, null);
    contentLayout = rootView.findViewById(R.id.ListViewDialogContent);
    contentLayout.setBackgroundColor(metrics.getBaseline());
    setContentView(rootView);
    // Touches are dropped while another window covers the dialog.
    rootView.setFilterTouchesWhenObscured(true);
    ScrollView scrollView = rootView.findViewById(R.id.ListViewDialogScrollView);
    int kind = metrics.getNarrow();
    ViewStyles.setDialogScrollbarStyle(scrollView, ambient, kind);
    // Tapping outside the dialog or pressing back cancels it.
    setCanceledOnTouchOutside(true);
    setCancelable(true);
  }

  public void addItemView(View view) {
    // Every row is at least one icon size tall.
    view.setMinimumHeight(WidgetDimens.iconSize);
    // Spacer rows stay inert; all other rows route taps to this dialog's onClick.
    if (!(view instanceof SpacerView)) {
      view.setOnClickListener(this);
    }
    contentLayout.addView(view);
  }
}
