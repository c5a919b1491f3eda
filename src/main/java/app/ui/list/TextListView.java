/*
 * Shows a non-selectable list of text rows inflated from a layout, each styled per item and
 * carrying the item's id and tag. Clicks and touch-mode focus both play a click sound and report
 * that id and tag to the item listener. Keyboard focus only marks the row selected.
 */
package app.ui.list;

import android.content.Context;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.layout.style.Orientation;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;

import com.zenlaro.client.android.muve.street.app.R;

public class TextListView extends ListViewContainer {

  /**
   * Fills the inherited styling fields; only a left text style is kept and the right one is
   * cleared.
   */
  public TextListView(final Context context, final int backgroundColor, 
		  final Orientation leftTextStyle, final int cornerRadius, int separatorColor,final ListItemClickListener listener) {
    super(context,listener);

    selectable = false;
    itemBackgroundColor = backgroundColor;
    this.cornerRadius = cornerRadius;
    this.separatorColor = separatorColor;
    styleLeft = leftTextStyle;
    styleRight = null;
    this.setContentDescription("TextListViewContainer");
  }

  @Override
  public void bindItem(final ListItem item) {
    final LinearLayout commonActionItemContainer = (LinearLayout) inflater.inflate(R.layout.listview_text_item, null);

    commonActionItemContainer.setMinimumHeight(WidgetDimens.itemHeight);

    final TextView listViewItemTextView       = (TextView)commonActionItemContainer.findViewById(R.id.ListViewItemText);

    // If the layout has no text view, the row is still added, just without a label.
    if(listViewItemTextView != null) {
      ViewStyles.styleText(listViewItemTextView, item.style,item.flags,item.style.color);
      listViewItemTextView.setText(item.label);
    }
    
    commonActionItemContainer.setId(item.id);
    commonActionItemContainer.setTag(item.tag);

    commonActionItemContainer.setOnClickListener(this);

    commonActionItemContainer.setFocusable(true);
    commonActionItemContainer.setFocusableInTouchMode(true);
    
    // Focus is requested before the focus listener below is attached, so this request does not
    // trigger it.
    if(item.selected){
        commonActionItemContainer.setSelected(true);
        commonActionItemContainer.requestFocus();
      }
   
    commonActionItemContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          // In touch mode, gaining focus counts as a click and reports the item at once, since a
          // focusable row takes focus on its first tap. Otherwise focus is mirrored into the
          // selected state, and losing focus clears it.
          if(hasFocus){
            if(v.isInTouchMode()){
                playSoundEffect(SoundEffectConstants.CLICK);
                itemListener.onItemClick(v.getId(), v.getTag());
              }
            else
              commonActionItemContainer.setSelected(true);
            }
          else
            commonActionItemContainer.setSelected(false);
          }
        });
    addRow(commonActionItemContainer, commonActionItemContainer);
  }

  @Override
  public void onItemClick(final View v) {
    playSoundEffect(SoundEffectConstants.CLICK);
    itemListener.onItemClick(v.getId(), v.getTag());
  }

  /**
   * Replaces the listener used by both the click and focus paths; rows already bound use it too,
   * because they read itemListener when they fire.
   */
  public void setListener(ListItemClickListener listener) {
    this.itemListener = listener;
  }

}
