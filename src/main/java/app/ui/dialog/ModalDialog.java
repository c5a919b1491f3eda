/*
 * Base for modal dialogs with a header, optional message text and a button footer, all inflated
 * from one modal layout on the client's activity. Subclasses call setHeader, then setMessage and
 * setButtons. They handle the footer buttons in onClick, because both buttons use this dialog as
 * their listener. setHeader must come first: it stores headerCancelButton, which setButtons reads,
 * and it hides the message view that setMessage shows again.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.commons.NonFocusingScrollView;

import java.util.ArrayList;

import app.camera3.ClientProxy;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Sizes;
import app.layout.style.Theme;
import app.layout.view.CellData;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

/**
 * Generic modal dialog.
 */
public abstract class ModalDialog extends ThemedDialog implements View.OnClickListener {
  public LinearLayout contentLayout;
  public ArrayList<View> views = new ArrayList<>();
  public View rootView;

  public Object firstData;
  public Object secondData;
  public TextView titleView;
  public TextView textView;
  public ImageView headerCancelButton;
  public View cancelButton;
  public View confirmButton;

  /**
   * Creates new modal dialog.
   *
   * @param theme theme.
   */
  public ModalDialog(Theme theme) {
    // The inflated root is kept so that setHeader, setMessage and setButtons can find their views
    // in it later.
    super(ClientProxy.getInstance().activity);
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    rootView = inflater.inflate(R.layout.modal_dialog, null);
    contentLayout = rootView.findViewById(R.id.ModalDialogContentLayout);
    Sizes sizes = theme.getSizes();
    NonFocusingScrollView scrollView = rootView.findViewById(R.id.ModalDialogScrollView);
    scrollView.setBackgroundColor(sizes.getBaseline());
    ViewStyles.setDialogScrollbarStyle(scrollView, theme.isEnabled2(), sizes.getNarrow());
    setContentView(rootView);
    // Touches are dropped while another window covers the dialog.
    rootView.setFilterTouchesWhenObscured(true);
  }

  public void setButtons(String cancelStatus, String confirmStatus, Theme theme) {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    LinearLayout mainLayout = rootView.findViewById(R.id.ModalDialogLayout);
    // The two-button footer is used only when a cancel label is given and the header's cancel icon
    // is hidden. In every other case only a confirm footer is added. headerCancelButton is
    // assigned in setHeader, so that method must run first.
    if (!StringUtils2.isBlank(cancelStatus) && headerCancelButton.getVisibility() == View.GONE) {
      LinearLayout footer = (LinearLayout) inflater.inflate(R.layout.modal_dialog_cancel_confirm_footer, null);
      mainLayout.addView(footer);
      cancelButton = (Button)footer.findViewById(R.id.ModalDialogCancelButton);
      confirmButton = (Button)footer.findViewById(R.id.ModalDialogConfirmButton);
    } else {
      LinearLayout footer = (LinearLayout)inflater.inflate(R.layout.modal_dialog_confirm_footer, null);
      mainLayout.addView(footer);
      confirmButton = (Button)footer.findViewById(R.id.ModalDialogConfirmButton);
    }
    // Skipped when cancelButton is still null, as it is after only the confirm-only footer has
    // been added.
    if (cancelButton != null) {
      CellData panelData = theme.getPanelData();
      // Cancel is styled from the theme's panel data and confirm, below, from its frame data. Both
      // allow two lines and end with an ellipsis.
      ViewStyles.styleDefaultButton(
          (Button)cancelButton, panelData.kind, panelData.values, panelData.style, (byte) 2, panelData.count);
      ((Button)cancelButton).setMaxLines(2);
      ((Button)cancelButton).setEllipsize(TextUtils.TruncateAt.END);
      String cancelLabel = StringUtils2.valueOrEmptyCase(cancelStatus, theme.isTwoSided());
      ((Button)cancelButton).setText(cancelLabel);
      cancelButton.setOnClickListener(this);
    }
    if (confirmButton != null) {
      CellData frameData = theme.getFrameData();
      ViewStyles.styleDefaultButton(
          (Button)confirmButton, frameData.kind, frameData.values, frameData.style, (byte) 2, frameData.count);
      ((Button)confirmButton).setMaxLines(2);
      ((Button)confirmButton).setEllipsize(TextUtils.TruncateAt.END);
      String confirmLabel = StringUtils2.valueOrEmptyCase(confirmStatus, theme.isTwoSided());
      ((Button)confirmButton).setText(confirmLabel);
      confirmButton.setOnClickListener(this);
    }
  }

  /**
   * Fills in the icon, the title and the optional cancel icon. The header stays visible only if at
   * least one of them is present. It also hides the message view, so setMessage must be called
   * afterwards.
   */
  public void setHeader(Bitmap icon, String title, boolean cancelButtonVisible, Theme theme) {
    Sizes sizes = theme.getSizes();
    Settings2 defaultSettings = theme.getDefaultSettings();
    LinearLayout header = rootView.findViewById(R.id.ModalDialogHeader);
    header.setMinimumHeight(WidgetDimens.rowMinHeight);
    int nominal = sizes.getNominal();
    header.setBackgroundColor(nominal);
    ImageView iconView = rootView.findViewById(R.id.ModalDialogIcon);
    iconView.setImageBitmap(icon);
    // A null icon removes the image from the layout instead of leaving an empty slot.
    iconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
    titleView = rootView.findViewById(R.id.ModalDialogTitle);
    titleView.setMaxLines(2);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    String titleText = StringUtils2.valueOrEmptyCase(title, theme.isTiled());
    titleView.setText(titleText);
    ViewStyles.styleTextView(titleView, theme.getPrimary());
    headerCancelButton = rootView.findViewById(R.id.ModalDialogHeaderCancelButton);
    if (cancelButtonVisible) {
      // The released and pressed images come from setKeepAlive(false) and setKeepAlive(true) and
      // are combined into one state drawable.
      Bitmap upBitmap = defaultSettings.setKeepAlive(false);
      Bitmap downBitmap = defaultSettings.setKeepAlive(true);
      headerCancelButton.setImageDrawable(ViewFactory.createStateDrawable(upBitmap, downBitmap));
      // The header icon dismisses the dialog directly and does not go through onClick.
      headerCancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
    } else {
      // setButtons reads this GONE state when it chooses the two-button footer.
      headerCancelButton.setVisibility(View.GONE);
    }
    textView = rootView.findViewById(R.id.ModalDialogText);
    textView.setVisibility(View.GONE);
    // For example, a null icon, a blank title and no cancel icon hide the whole header.
    boolean showHeader = cancelButtonVisible || icon != null || !StringUtils2.isBlank(title);
    header.setVisibility(showHeader ? View.VISIBLE : View.GONE);
  }

  /**
   * Styles the message with the theme's tertiary orientation. A blank message keeps the view
   * hidden.
   */
  public void setMessage(String message, Theme theme) {
    textView = rootView.findViewById(R.id.ModalDialogText);
    Orientation primary = theme.getTertiary();
    ViewStyles.styleTextView(textView, primary);
    textView.setText(message);
    textView.setVisibility(!StringUtils2.isBlank(message) ? View.VISIBLE : View.GONE);
  }

  /**
   * Close dialog.
   */
  @Override
  public void dismiss() {
    // Hides the soft keyboard of the focused view before the window goes away. Without a focused
    // view there is no window token, so this step is skipped.
    InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    View focusedView = getCurrentFocus();
    if (keyboard.isActive() && focusedView != null) {
      keyboard.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }
    super.dismiss();
  }

  /**
   * Android callback for dialog creation.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The window width comes from the client's screen size, and the height wraps the content over
    // the dialog panel background.
    int displayWidth = ClientProxy.getInstance().getScreenSize();
    getWindow().setBackgroundDrawableResource(R.drawable.dialog_panel);
    getWindow().setLayout(displayWidth, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
  }
}
