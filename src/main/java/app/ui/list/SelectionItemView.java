/*
 * Builds one selectable list row around a compound button, laid out by ItemType: table,
 * multi-text, options and search rows hold only the button in a container, while radio and
 * checkbox-with-text rows add a focusable text view beside it. Touches, clicks, and D-pad center
 * or Space released go to onClick, while Enter released calls the key callback. onClick toggles
 * the selection (radio rows only set it) and reports the row id and new state to the
 * SelectionListener. The enabled flag, set at construction and by setState, gates clicks and
 * touches. An optional LinkTextView below the row carries extra text added and updated later.
 */
package app.ui.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.synevel.screen.Callback;
import app.layout.style.Orientation;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.ui.link.LinkTextView;
import app.ui.widget.WidgetDimens;
import image.header.StringUtils2;

import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;

/**
 * Acts as its own click, touch, key and focus listener; which of these are attached depends on the
 * ItemType branch taken in the constructor.
 */
public class SelectionItemView extends LinearLayout implements View.OnClickListener,
		                                                       View.OnTouchListener,
		                                                       View.OnKeyListener,
		                                                       View.OnFocusChangeListener
		 {
 
  /**
   * Set only for multi-text, table, options and search rows; the default branch builds a local
   * container of the same name, so this field stays null for radio and checkbox-with-text rows.
   */
  public LinearLayout container;
  /**
   * Called by handleKey when Enter is released; stays null for options rows, because only the
   * non-options branch assigns it.
   */
  public Callback     keyCallback;
  public LinkTextView  extraTextView;
  /**
   * Created only in the default branch (radio and checkbox-with-text rows) and null otherwise,
   * which is why the update methods check it.
   */
  public TextView     textView;
  public boolean      highlighted;
  public String       tag;

  
  public SelectionListener                  selectionListener;
  public static  final int NONE=0;

  /**
   * Chooses the layout branch and behavior: only RADIO_BUTTON sets rather than toggles on click,
   * and only CHECKBOX_OPTIONS stays unfocusable with no id, listener or key callback.
   */
  public static enum ItemType {
    RADIO_BUTTON, 
    CHECKBOX_WITHTEXT,  
    CHECKBOX_MULTITEXT, 
    CHECKBOX_TABLE,  
    CHECKBOX_SEARCH, 
    CHECKBOX_OPTIONS
  }

  public final ItemType     type;
  /**
   * Mirrors the last value given to the constructor or setState; onClick and onTouch do nothing
   * while it is false.
   */
  public boolean            enabled;

  /**
   * Holds the selection state: isSelected reads its selected flag, and setSelected writes it, plus
   * the checked flag for non-radio rows.
   */
  public final ZenlaroCompoundButton compoundButton;



   
  /**
   * The layout switch runs first so that textView exists before text, icon and focus settings are
   * applied below.
   */
  public SelectionItemView (final Context context, 
                            final ItemType type,
                            final int id,
                            final String text,
                            final boolean selected, 
                            final Bitmap icon,
                            final StateListDrawable back, 
                            final int flags,
                            final boolean enabled, 
                            final SelectionListener listener,
                            final Callback keyCallback, 
                            final String tag,
                            final boolean highlighted) {
    super(context);

    this.type = type;

    compoundButton = new ZenlaroCompoundButton(context);
    compoundButton.setBackground(back);

    setOrientation(VERTICAL);

    switch(type) {
      case CHECKBOX_MULTITEXT: 
      case CHECKBOX_TABLE:
      case CHECKBOX_OPTIONS 	: 
    	  
    	  // These three types fill the parent in both directions with no padding, since the row
    	  // holds only the button.
    	  setLayoutParams(new LinearLayout.LayoutParams(
                  LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    	  setPadding(0, 0, 0, 0);
    	  
          final LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams(
          		LayoutParams.WRAP_CONTENT,
                 LayoutParams.WRAP_CONTENT);
          
          cbParams.gravity=Gravity.CENTER_VERTICAL;

          compoundButton.setLayoutParams(cbParams);

          container = new LinearLayout(getContext());
          final LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
          		LayoutParams.WRAP_CONTENT,
                 LayoutParams.WRAP_CONTENT);
          
          containerParams.gravity=Gravity.CENTER_VERTICAL;
          
          // Options rows center the button on both axes instead of only vertically.
          if(type == ItemType.CHECKBOX_OPTIONS)
        	  containerParams.gravity = Gravity.CENTER;
          
          container.setLayoutParams(containerParams);
        
          container.addView(compoundButton);

          addView(container);

          // Only table rows listen on the button itself; multi-text and options rows get no click
          // or touch listener here.
          if(type == SelectionItemView.ItemType.CHECKBOX_TABLE) {
            compoundButton.setOnClickListener(this);
            compoundButton.setOnTouchListener(this);
          }

          // For options rows this is the only place the button's enabled state is set, since
          // setState below runs only for the other types.
          compoundButton.setEnabled(enabled);

        break; 
       
      case CHECKBOX_SEARCH     	: 
    	  
    	  setLayoutParams(new LinearLayout.LayoutParams(
                  LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    	  setPadding(0, 0, 0, 0);
    	  
          LinearLayout.LayoutParams cbParams1 = new LinearLayout.LayoutParams(
                  LayoutParams.WRAP_CONTENT,
                  LayoutParams.WRAP_CONTENT);
          
          cbParams1.gravity=Gravity.CENTER_VERTICAL;

          compoundButton.setLayoutParams(cbParams1);

          container = new LinearLayout(getContext());
          LinearLayout.LayoutParams containerParams1 = new LinearLayout.LayoutParams(
                  LayoutParams.WRAP_CONTENT,
                  LayoutParams.WRAP_CONTENT);
          containerParams1.gravity=Gravity.CENTER_VERTICAL;
          
          container.setLayoutParams(containerParams1);
          container.addView(compoundButton);

          addView(container);

          // Search rows take clicks and touches on the whole row rather than on the button.
          this.setOnClickListener(this);
          this.setOnTouchListener(this);

      break;       
    
      default: {
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        // This local container shadows the field, which therefore stays null for radio and
        // checkbox-with-text rows.
        final LinearLayout container = new LinearLayout(context);
        final LayoutParams containerLp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(containerLp);

        final LayoutParams compoundButtonParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        compoundButton.setLayoutParams(compoundButtonParams);

        container.addView(compoundButton);

        textView = new TextView(getContext());
        final LinearLayout.LayoutParams textViewLp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        textViewLp.gravity=Gravity.CENTER_VERTICAL;
        
        textView.setLayoutParams(textViewLp);
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);

        // A release on the text counts as a click on the text view; the event is then passed to
        // the row's inherited onTouchEvent and its result returned.
        textView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        onClick(v);
                    }
                    return SelectionItemView.super.onTouchEvent(event);
                }
            });

        textView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
              if(SelectionItemView.handleKey(SelectionItemView.this, v, keyCode, event))
                return true;
              return false;
            }
          });

        // When a radio row's text gains focus and a hardware keyboard is present, the row clicks
        // itself, so moving through radio rows selects each one; checkbox rows only take focus.
        textView.setOnFocusChangeListener(new OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if (v != null && 
               (type == ItemType.CHECKBOX_WITHTEXT || type == ItemType.RADIO_BUTTON) && 
                hasFocus) {
              if ((type == ItemType.RADIO_BUTTON) && KeyboardUtils.hasHardKeyboard(getContext())) {
                performClick();
              }
          }
        }
      });

        container.addView(textView);
        addView(container);
        
        // The key listener set here is replaced by a KeyListenerAdapter further down, so for these
        // rows keys reach handleKey rather than this class's onKey.
        this.setOnClickListener(this);
        this.setOnTouchListener(this);
        this.setOnFocusChangeListener(this);
        this.setOnKeyListener(this);
      }
    }

    this.enabled=enabled;

    // Options rows only show the initial selection; they get no focus, id, listener or key
    // callback.
    if(type == ItemType.CHECKBOX_OPTIONS) {
      setFocusable(false);
     
      setSelected(selected);
    }
    else {
      setFocusable(true);
      setFocusableInTouchMode(true);
      // Focus stays on the row, not the button; the button keeps touch-mode focusability only for
      // table, multi-text and search rows.
      compoundButton.setFocusable(false);

      if(type == ItemType.CHECKBOX_WITHTEXT || type == ItemType.RADIO_BUTTON) {
        compoundButton.setFocusableInTouchMode(false);
      }
      else
        compoundButton.setFocusableInTouchMode(true);

     
      this.keyCallback = keyCallback;
      // Replaces any key listener set earlier, so Enter, D-pad center and Space on the row go
      // through handleKey.
      this.setOnKeyListener(new KeyListenerAdapter(this));

      // Text and icon apply only to radio and checkbox-with-text rows; their case falls through to
      // the multi-text break.
      switch(type) {
        case CHECKBOX_TABLE:
        case CHECKBOX_SEARCH:
		 break;
    
        case RADIO_BUTTON  :
        case CHECKBOX_WITHTEXT : {
          if(textView != null) {
            if (type != ItemType.CHECKBOX_SEARCH) {
              textView.setText(text);
            }
            if (icon != null) {
              Drawable iconDrawable = ViewStyles.createBitmapDrawable(icon, enabled);
              // The icon sits left of the text, separated by the shared icon padding.
              textView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
              textView.setCompoundDrawablePadding(WidgetDimens.iconPadding);
            }
          }
        }
        
        case CHECKBOX_MULTITEXT:
          break;
        
       default:{
		break;
	}
      }

      // This id is the one onClick reports to the listener.
      setId(id);
      setSelectionItemChangedListener(listener);
      // The initial selection is applied directly and does not notify the listener, which fires
      // only from onClick.
      setSelected(selected);
      setState(enabled);
    }
    
    this.tag=tag;
    this.highlighted=highlighted;
  }
  
  /**
   * A row without tag or highlight whose text is styled with the given orientation and drawn in
   * textColor.
   */
  public SelectionItemView (final Context context,
                            final ItemType type,
                            final int id,
                            final String text,
                            final boolean selected,
                            final Bitmap icon,
                            final StateListDrawable back,
                            final int flags,
                            final boolean enabled,
                            final SelectionListener listener,
                            final Callback keyCallback,
                            final Orientation style,
                            final int textColor) {
    // Delegates with no tag and no highlight; the text is styled only when a style is given and
    // textView exists, which means radio and checkbox-with-text rows.
    this(context, type, id, text, selected, icon, back, flags, enabled, listener, keyCallback, (String) null, false);
    if (textView != null && style != null) {
      ViewStyles.styleText(textView, style, (byte) 0, textColor);
    }
  }

  /**
   * Returns true for Enter, D-pad center and Space on both press and release, so these keys never
   * reach default handling, but acts only on release. For example, Space pressed returns true and
   * does nothing, and Space released calls onClick(v) and returns true. Every other key returns
   * false.
   */
  public static boolean handleKey(SelectionItemView s, View v, int keyCode, KeyEvent d) {
	boolean handled = true;
	
    if(keyCode == KeyEvent.KEYCODE_ENTER){
      if (s.keyCallback != null && d.getAction() == KeyEvent.ACTION_UP)
        s.keyCallback.onAction();
    }
    else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
      if(d.getAction() == KeyEvent.ACTION_UP)
        s.onClick(v);
    }
    else if(keyCode == KeyEvent.KEYCODE_SPACE) {
      if(d.getAction() == KeyEvent.ACTION_UP)
        s.onClick(v);
    }    
    else {
		handled = false;
	}
    return handled;
  }

  /**
   * A blank message adds nothing. Each non-blank call creates and appends a new view and points
   * extraTextView at it, so two calls leave two extra views in the row. style must be non-null
   * because its color is read.
   */
  public void addExtraText(final String message,byte flags,Orientation style) {
    if (!StringUtils2.isBlank(message)) {

      extraTextView = new LinkTextView(getContext());
      ViewStyles.styleText(extraTextView, style, flags, style.color);

      extraTextView.setText(message);
      
      addView(extraTextView);
    }

  }

  public void setActivityRef(final Activity activity) {
  }


  public final boolean isRadioButton() {
    return type == ItemType.RADIO_BUTTON;
  }

  /**
   * Does not notify the listener. A non-null icon replaces the current one and a null icon leaves
   * it in place. Text styling runs only when textView exists, and style must then be non-null
   * because its color is read.
   */
  public void updateSelectionState(final boolean selected,
                                   final boolean enabled,
                                   Bitmap icon,
                                   final Orientation style,final byte flags) {
    setSelected(selected);
    setState(enabled);

    if (textView != null) {
      if(icon != null) {
        final Drawable iconDrawable = ViewStyles.createBitmapDrawable(icon, enabled);
        textView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable,  null, null, null);
        textView.setCompoundDrawablePadding(WidgetDimens.iconPadding);
      }
      ViewStyles.styleText(this.getSelectionItemTextView(), style, flags, style.color);
    }
  }


  /**
   * Restyles or detaches an existing extra view but never creates one, so a non-blank message
   * before any addExtraText is ignored. A blank message removes the view from the row while
   * extraTextView still refers to it.
   */
  public void updateExtraText(String message,byte flags,Orientation style) {
    boolean extraTextPresent = !StringUtils2.isBlank(message);

    if (extraTextPresent && extraTextView != null) {

      ViewStyles.styleText(extraTextView, style, flags, style.color);
      extraTextView.setText(message);

    } else if (extraTextView != null && extraTextView.getParent() != null) {
      removeView(extraTextView);
    }
  }

  public CompoundButton getSelectionCompoundButton() {
    return compoundButton;
  }

  public TextView getSelectionItemTextView() {
    return textView;
  }

  public void setIsFirstSelectionItem(boolean isFirst) {
  }

  /**
   * Reports the button's selected flag, not the row's own, for every type.
   */
  @Override
  public boolean isSelected() {
    if(isRadioButton()) {
      return compoundButton.isSelected();
    }
    else
      return compoundButton.isSelected();
  }

  /**
   * Clicks are ignored while the row is disabled. A null view skips the state change but still
   * notifies the listener with the current state. For example, a checked checkbox clicked calls
   * setSelected(false), and the listener then gets this row, its id and false. A radio row never
   * clears itself on click.
   */
  @Override
  public void onClick(final View v) {
    if (enabled) {
      KeyboardUtils.hideKeyboard(v);

      if (v != null) {
        if (!isRadioButton()) {
          setSelected(!compoundButton.isSelected());
        } else {
          setSelected(true);
        }
      }

      if (selectionListener != null) {
    	  
        selectionListener.onSelectionItemChanged(SelectionItemView.this, getId(),compoundButton.isSelected());
      } 
    }
  }

  @Override
  public void onFocusChange(final View v, final boolean hasFocus) {
    // Registered only in the default branch, where textView exists, so focus on the row moves on
    // to its text.
    if(hasFocus)
      textView.requestFocus();
  }

  // Consumes DPAD_UP on a view without id and DPAD_LEFT on any view.
  @Override
  public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
    if (v.getId() == 0 && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
      return true;
    }

    return (keyCode == KeyEvent.KEYCODE_DPAD_LEFT);
  }

  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    if(!enabled)
      return false;

    event.getActionMasked();

    // Unmasked compare, so a secondary pointer going up does not click. A focused view clicks
    // itself on release.
    if(event.getAction() == MotionEvent.ACTION_UP && (v == null || !v.isFocused()))
      onClick(v);

    // With a view, this returns false so normal touch handling still runs, while a null view
    // consumes the event. A press refreshes the drawable state; release, cancel and outside clear
    // the button's pressed look.
    if (v != null) {
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN: 
        refreshDrawableState();
        break;
      case MotionEvent.ACTION_UP: 
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_OUTSIDE: {
        compoundButton.setPressed(false);
        break;
      }
      default : {
        //  NOOP
      }
      }
      return false;
    }
    return true;
  }

  /**
   * Radio rows only flag the button as selected. Other rows set checked and selected together,
   * keeping isSelected and the check mark in step. super is not called, so the row's own selected
   * state is untouched.
   */
  @Override
  public void setSelected(final boolean selected) {
    if(isRadioButton()) {
      compoundButton.setSelected(selected);
    }
    else {
        compoundButton.setChecked(selected);
        compoundButton.setSelected(selected);
      }
  }

  public void setSelectionItemChangedListener(final SelectionListener listener) {
    this.selectionListener = listener;
  }

  /**
   * Updates the flag read by onClick and onTouch and enables or disables the button, without
   * changing the selection.
   */
  public void setState(final boolean enabled) {
    this.enabled = enabled;
    compoundButton.setEnabled(enabled);
  }
}
