/*
 * Two-text indicator inflated from the sync_indicator layout: update styles and sets a value and a
 * label, and setColumnWeights splits the row's width between them.
 */
package app.ui.sync;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.layout.style.Orientation;
import app.ui.input.ViewStyles;
import image.header.StringUtils2;

import com.zenlaro.client.android.muve.street.app.R;

public class SyncIndicator extends LinearLayout {

    public TextView valueView;
    public TextView labelView;

    public SyncIndicator(Context context) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.sync_indicator, this);
        valueView = (TextView) findViewById(R.id.syncIndicatorCounterValue);
        labelView = (TextView) findViewById(R.id.syncIndicatorCounterText);

        setContentDescription("SyncIndicator");
    }

    /**
     * Both styles must be non-null, since their color is read; a blank label hides the label view.
     */
    public void update(String value, String label, Orientation valueStyle, Orientation labelStyle) {
        ViewStyles.styleText(valueView, valueStyle, (byte) 2, valueStyle.color);
        valueView.setText(value);
        ViewStyles.styleText(labelView, labelStyle, (byte) 2, labelStyle.color);
        labelView.setText(label);
        if(StringUtils2.isBlank(label)) {
            labelView.setVisibility(View.GONE);
        }
    }

    /**
     * weights needs at least two entries, label first and value second; with zero widths the space
     * follows the weights, so {1, 2} gives the label a third and the value two thirds, the
     * right-aligned label meeting the left-aligned value in the middle.
     */
    public void setColumnWeights(int[] weights){
        LayoutParams pLabel = new LayoutParams(0, LayoutParams.WRAP_CONTENT, weights[0]);
        pLabel.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        labelView.setLayoutParams(pLabel);
        labelView.setGravity(Gravity.RIGHT);

        LayoutParams pValue = new LayoutParams(0, LayoutParams.WRAP_CONTENT, weights[1]);
        pValue.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        valueView.setLayoutParams(pValue);
        valueView.setGravity(Gravity.LEFT);
    }

}
