/*
 * Forwards a row click to OptionScreen.onItemClick with the view id as position and a null value.
 */
package app.synevel.screen;

import android.view.View;

public class OptionClickListener implements View.OnClickListener {

    public final OptionScreen that;

    public OptionClickListener(OptionScreen that) {
        this.that = that;
    }

    @Override
    public void onClick(View v) {
        that.onItemClick(v.getId(), null);
    }

}
