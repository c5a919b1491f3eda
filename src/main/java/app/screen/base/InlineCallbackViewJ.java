/*
 * Wraps ImageScreenView so that resuming reports the stored ScreenGroup to the ScreenLifecycle
 * through onNavigationViewsChanged.
 */
package app.screen.base;

import android.view.View;

import app.calendar.view.ImageScreenView;
import app.synevel.screen.SynevelScreen;
import app.session.engine.StartupDelegate;
import app.ssl.dialog.ScreenLifecycle;
import app.ui.form.group.DismissListener;
import app.ui.input.Size2;
import app.wire.survey.ScreenGroup;

public class InlineCallbackViewJ extends ImageScreenView {
	public final ScreenLifecycle callback7;
	public final ScreenGroup item;
	
	public InlineCallbackViewJ(ContentViewFactory paramContentViewFactory, View paramView, ScreenGroup paramContent, boolean paramBoolean1, SynevelScreen paramSynevelScreen, DismissListener paramDismissListener, StartupDelegate paramStartupDelegate, Size2 paramSize2, ScreenLifecycle paramScreenLifecycle, ScreenGroup paramContent0) {
		super(paramView, paramContent, paramBoolean1, paramSynevelScreen, paramDismissListener, paramStartupDelegate, paramSize2);
		callback7 = paramScreenLifecycle;
		// item is the ScreenGroup the factory also passed as paramContent.
		item = paramContent0;
	}
	
	@Override
	public void onResumeScreen() {
		// This override does not call super.onResumeScreen, so resume consists solely of this
		// notification, which is skipped when callback7 is null.
		if(callback7 != null) {
			callback7.onNavigationViewsChanged(item);
		}
	}
}
