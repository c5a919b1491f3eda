/*
 * Wraps MultiTextScreenView, passing Size2 through to it, so that each resume runs the inherited
 * resume and then hands the stored ScreenGroup to the ScreenLifecycle's onNavigationViewsChanged.
 */
package app.screen.base;

import android.view.View;

import app.calendar.view.MultiTextScreenView;
import app.synevel.screen.SynevelScreen;
import app.session.engine.StartupDelegate;
import app.ssl.dialog.ScreenLifecycle;
import app.ui.form.group.DismissListener;
import app.ui.input.Size2;
import app.wire.survey.ScreenGroup;

public class InlineCallbackViewG extends MultiTextScreenView {
	public final ScreenLifecycle callback4;
	public final ScreenGroup item;
	
	public InlineCallbackViewG(ContentViewFactory paramContentViewFactory, View paramView, ScreenGroup paramScreenGroup, boolean paramBoolean1, SynevelScreen paramSynevelScreen, DismissListener paramDismissListener, StartupDelegate paramStartupDelegate, boolean paramBoolean2, Size2 paramSize2, ScreenLifecycle paramScreenLifecycle, ScreenGroup paramScreenGroup0) {
		super(paramView, paramScreenGroup, paramBoolean1, paramSynevelScreen, paramDismissListener, paramStartupDelegate, paramBoolean2, paramSize2);
		// callback4 may be null, in which case resume does only the inherited work; item is the
		// same ScreenGroup the factory passed as the screen content.
		callback4 = paramScreenLifecycle;
		item = paramScreenGroup0;
	}
	
	@Override
	public void onResumeScreen() {
		super.onResumeScreen();
		if(callback4 != null) {
			callback4.onNavigationViewsChanged(item);
		}
	}
}
