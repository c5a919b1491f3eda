/*
 * A compound-button table cell whose showBorder argument also sets the enabled flag, focusability
 * and cursor visibility. The constructor installs the background and listeners and then delegates
 * to configure, which can be called again later to restyle the same view. A click always hides the
 * keyboard and reports a deselecting focus change. Only enabled clicks on a Button view reach the
 * value listener, and key events are passed on unhandled.
 */
package app.table.field;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import app.table.dialogs.TableActionListener;
import app.ui.form.group.ItemClickListener;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.ui.input.ViewUtils;
import app.ui.widget.TextSizes;
import app.ui.widget.WidgetDimens;
import app.layout.style.Orientation;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;

public class TableCheckBoxField extends ZenlaroCompoundButton implements View.OnClickListener, View.OnKeyListener {

  public ItemClickListener valueListener;
  public TableActionListener selectListener;
  public boolean enabled;

  public TableCheckBoxField(Context context, Bitmap icon, byte style, int[] color, Orientation orientation,
                            byte textsize, String value, boolean showBorder, int shape,
                            String placeholder, boolean showcursor) {
    super(context);
    // configure assigns this again, so both paths leave enabled equal to the latest showBorder.
    enabled = showBorder;
    setBackground(ViewFactory.createBackground(style, color, showBorder));
    setOnClickListener(this);
    // With touch-mode focus off, the first tap is delivered as a click and not spent on taking
    // focus.
    setFocusableInTouchMode(false);
    setOnKeyListener(this);
    configure(icon, style, color, orientation, textsize, value, showBorder, shape, placeholder, showcursor);
  }

  public void configure(Bitmap icon, byte style, int[] color, Orientation orientation, byte textsize,
                        String value, boolean showBorder, int shape, String placeholder, boolean showcursor) {
    enabled = showBorder;
    // With an icon, the top and bottom padding are halved and the text becomes a span combining
    // the icon drawable and the value.
    if (icon != null) {
      setPadding(WidgetDimens.marginSmall, WidgetDimens.marginMedium / 2, WidgetDimens.marginLarge, WidgetDimens.paddingSmall/2);
      android.text.Spannable spannableString = ViewUtils.createIconSpan(value, ViewStyles.createBitmapDrawable(icon, showBorder), this);
      setText(spannableString);
    } else {
      setPadding(WidgetDimens.marginSmall, WidgetDimens.marginMedium, WidgetDimens.marginLarge, WidgetDimens.paddingSmall);
      setText(value);
    }
    setMinimumHeight(TextSizes.mediumTextHeight);
    ViewStyles.styleButton(this, style, color, orientation, textsize, showBorder, shape);
    // Disabled (borderless) cells are neither focusable nor show a cursor.
    setFocusable(showBorder);
    setCursorVisible(showBorder);
  }

  @Override
  public void onClick(View view) {
    KeyboardUtils.hideKeyboard(view);
    // The select listener hears of every click before the enabled check, so even disabled cells
    // report it.
    if (selectListener != null) selectListener.onFocusStateChanged(this, false);
    // Since this class extends a compound button, a click on itself passes the instanceof test
    // when enabled.
    if (view == null || !(view instanceof Button) || !enabled) return;
    // No value is sent; the listener receives null and must read the state from the view.
    if(valueListener != null) valueListener.onItemClicked(view, null);
  }

  @Override
  public void setId(int id) {
    super.setId(id);
  }

  public void setTableFieldSelectListener(TableActionListener listener) {
    selectListener = listener;
  }

  public void setValueChangeListener(ItemClickListener listener) {
    valueListener = listener;
  }

  @Override
  public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
    return false;
  }
}
