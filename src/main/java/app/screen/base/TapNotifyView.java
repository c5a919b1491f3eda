/*
 * Wraps ChartScreenView so that resuming notifies the ScreenLifecycle with the stored ScreenGroup
 * through onNavigationViewsChanged.
 */
package app.screen.base;

import android.view.View;

import app.calendar.view.ChartScreenView;
import app.synevel.screen.SynevelScreen;
import app.session.engine.StartupDelegate;
import app.ssl.dialog.ScreenLifecycle;
import app.ui.form.group.DismissListener;
import app.ui.input.Size2;
import app.wire.survey.ScreenGroup;

public class TapNotifyView extends ChartScreenView {
	public final ScreenLifecycle callback8;
	public final ScreenGroup item;
	
	public TapNotifyView(ContentViewFactory paramContentViewFactory, View paramView, ScreenGroup paramContent, boolean paramBoolean, SynevelScreen paramSynevelScreen, DismissListener paramDismissListener, StartupDelegate paramStartupDelegate, Size2 paramSize2, ScreenLifecycle paramScreenLifecycle, ScreenGroup paramContent0) {
		super(paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate, paramSize2);
		callback8 = paramScreenLifecycle;
		// The factory builds this for type 38 and passes its ScreenGroup here as well as for the
		// chart content.
		item = paramContent0;
	}
	
	@Override
	public void onResumeScreen() {
		// super.onResumeScreen is not called, so resume does nothing beyond this notification, and
		// nothing at all when callback8 is null.
		if(callback8 != null) {
			callback8.onNavigationViewsChanged(item);
		}
	}
}
