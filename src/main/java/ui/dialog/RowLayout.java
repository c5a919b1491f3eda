/*
 * Vertical clickable row. Its constructor builds only the inner container, so label, valueView and
 * button must be assigned before bindItem or setMargin use them. bindItem fills the label and
 * value from an entry, styling the label per index from the TypedQuery; setMargin and setPadding
 * adjust the container and button.
 */
package ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.list.SelectionItemView;
import app.ui.input.ViewStyles;
import app.ui.entry.BaseEntry;
import app.ui.entry.CheckEntry;
import app.api.query.TypedQuery;
import app.layout.style.Insets;
import app.layout.style.Orientation;
import image.header.StringUtils2;

public class RowLayout extends LinearLayout {

    public LinearLayout    container;
    public View            button;
    public TextView                label;
    public View             valueView;

    public RowLayout( Context context ) {
        super( context );
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        rootParams.gravity = Gravity.CENTER_VERTICAL;
        this.setLayoutParams( rootParams );
        this.setClickable( true );
        this.setOrientation( LinearLayout.VERTICAL );

        container = new LinearLayout( getContext() );
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        params.gravity = Gravity.CENTER_VERTICAL;
        container.setLayoutParams( params );
        container.setOrientation( LinearLayout.VERTICAL );
        this.addView( container );
    }

    /**
     * The label's text style and alignment come from the form at this index; style applies only to
     * a text value.
     */
    public void bindItem( BaseEntry item, TypedQuery form, Orientation style, int index ) {
        label.setText( item.label );
        TextView labelView = label;
        Orientation textStyle = form.getAxis( index );
        byte align = form.getAccent( index );
        ViewStyles.styleText( labelView, textStyle, align, textStyle.color );
        // For a CheckEntry, valueView must be a SelectionItemView showing the checked state;
        // otherwise it must be a TextView showing getDisplayText.
        if( item instanceof CheckEntry ) {
            boolean isSelected = ( ( CheckEntry )item ).checked;
            ( ( SelectionItemView )valueView ).updateSelectionState( isSelected, true, null, null, ( byte ) -1 );
        } else {
            String text = item.getDisplayText();
            ( ( TextView )valueView ).setText( text );
            ViewStyles.styleText( ( TextView )valueView, style, ( byte )0, style.color );
            // Blank text sets the value view to GONE, so the row shows only the label.
            valueView.setVisibility( StringUtils2.isBlank( text ) ? View.GONE : View.VISIBLE );
        }
    }

    public void setMargin( Insets insets ) {
        // Insets are converted to pixels before use.
        int left = ViewStyles.toPixels( insets.left );
        int top = ViewStyles.toPixels( insets.top );
        int right = ViewStyles.toPixels( insets.right );
        int bottom = ViewStyles.toPixels( insets.bottom );
        // The container's params are the LinearLayout params set in the constructor, and they are
        // edited in place.
        LinearLayout.LayoutParams params = ( LinearLayout.LayoutParams )container.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = right;
        params.bottomMargin = bottom;
        // The button takes only the horizontal margins, matching the container's left and right;
        // its top and bottom margins are left unchanged.
        LinearLayout.LayoutParams buttonParams = ( LinearLayout.LayoutParams )button.getLayoutParams();
        buttonParams.leftMargin = left;
        buttonParams.rightMargin = right;
    }

    public void setPadding( Insets padding ) {
        ViewStyles.applyPaddingToViews( padding, container );
    }
}
