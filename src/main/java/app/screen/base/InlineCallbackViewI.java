/*
 * Wraps MenuScreenView with a resume hook: after the superclass resume, the stored ScreenGroup is
 * passed to the ScreenLifecycle's onNavigationViewsChanged.
 */
package app.screen.base;

import android.view.View;

import app.calendar.view.MenuScreenView;
import app.synevel.screen.SynevelScreen;
import app.session.engine.StartupDelegate;
import app.ssl.dialog.ScreenLifecycle;
import app.ui.form.group.DismissListener;
import app.ui.input.Size2;
import app.wire.survey.ScreenGroup;

public class InlineCallbackViewI extends MenuScreenView {
	public final ScreenLifecycle callback6;
	public final ScreenGroup item;
	
	public InlineCallbackViewI(ContentViewFactory paramContentViewFactory, View paramView, ScreenGroup paramContent, boolean paramBoolean1, SynevelScreen paramSynevelScreen, DismissListener paramDismissListener, StartupDelegate paramStartupDelegate, boolean paramBoolean2, Size2 paramSize2, ScreenLifecycle paramScreenLifecycle, ScreenGroup paramContent0) {
		super(paramView, paramContent, paramBoolean1, paramSynevelScreen, paramDismissListener, paramStartupDelegate, paramBoolean2, paramSize2);
		// The boolean and Size2 go straight to MenuScreenView; only the lifecycle and item are
		// kept here, and a null lifecycle disables the hook.
		callback6 = paramScreenLifecycle;
		item = paramContent0;
	}
	
	@Override
	public void onResumeScreen() {
		super.onResumeScreen();
		if(callback6 != null) {
			callback6.onNavigationViewsChanged(item);
		}
	}
}
