/*
 * Wraps MultiSelectScreenView so that resuming refreshes search visibility and then reports the
 * stored ScreenGroup to the ScreenLifecycle via onNavigationViewsChanged.
 */
package app.screen.base;

import android.view.View;

import app.calendar.view.MultiSelectScreenView;
import app.synevel.screen.SynevelScreen;
import app.session.engine.StartupDelegate;
import app.ssl.dialog.ScreenLifecycle;
import app.ui.form.group.DismissListener;
import app.wire.survey.ScreenGroup;

public class InlineCallbackViewF extends MultiSelectScreenView {
	public final ScreenLifecycle callback3;
	public final ScreenGroup item;
	
	public InlineCallbackViewF(ContentViewFactory paramContentViewFactory, View paramView, ScreenGroup paramContent, boolean paramBoolean1, SynevelScreen paramSynevelScreen, DismissListener paramDismissListener, StartupDelegate paramStartupDelegate, boolean paramBoolean2, ScreenLifecycle paramScreenLifecycle, ScreenGroup paramContent0) {
		super(paramView, paramContent, paramBoolean1, paramSynevelScreen, paramDismissListener, paramStartupDelegate, paramBoolean2);
		callback3 = paramScreenLifecycle;
		item = paramContent0;
	}
	
	@Override
	public void onResumeScreen() {
		// The superclass onResumeScreen is not called; the only inherited step run here is
		// updateSearchVisibility on the inherited model.
		updateSearchVisibility(model);
		// A null callback3 skips the notification; the factory argument given to the constructor
		// is not stored.
		if(callback3 != null) {
			callback3.onNavigationViewsChanged(item);
		}
	}
}
