package com.zenlaro.client.android.ui.header;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ImageSpec;
import app.ui.input.ViewStyles;

/**
 * Header title text. Its left and right padding reserve room for the buttons drawn over it in the
 * frame.
 */
public class HeaderBarTextView extends TextView {

	public int leftButtonCount = 0;
	public int rightButtonCount = 0;
	public byte alignment;

	public HeaderBarTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		// At most two lines, with an ellipsis at the end.
		setMaxLines(2);
		setEllipsize(TextUtils.TruncateAt.END);

	}

	// padding needed beside the text for the given number of buttons
	public final int dpToPixels(int dp) {
		// Zero buttons get one spacing unit. n buttons get n × (2 × unit + scaled icon). Example:
		// unit 8 and icon 48 with 2 buttons give 2×16 + 2×48 = 128.
		if (dp == 0) {
			return ViewStyles.toPixels((byte) 2);
		} else {
			int ip = ViewStyles.toPixels((byte) 2)*2*dp + dp*ImageSpec.TIER1.scaled( this.getContext().getResources().getDisplayMetrics().density);
			return ip;
		}
	}

	public void updatePadding() {
		int leftPadding;
		int rightPadding;
		// Example for alignment 2: left 1 and right 3 give both sides the padding for 3.
		if (alignment != 2) {
			leftPadding = dpToPixels(leftButtonCount);
			rightPadding = dpToPixels(rightButtonCount);
		} else {
			//with alignment 2 both sides get the same padding
			//we pick the bigger of both numbers
			int count = leftButtonCount > rightButtonCount ? leftButtonCount : rightButtonCount;
			//and use it for measuring
			leftPadding = rightPadding = dpToPixels(count);		
		}
		// Top and bottom padding stay unchanged.
		setPadding(leftPadding, getPaddingTop(), rightPadding, getPaddingBottom());
	}
	
	public void setAlignment(byte align) {
		this.alignment = align;
	}

}
