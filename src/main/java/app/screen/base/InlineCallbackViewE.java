/*
 * Wraps SingleSelectScreen so that each resume, after the inherited resume work, reports the
 * stored ScreenGroup to the ScreenLifecycle through onNavigationViewsChanged.
 */
package app.screen.base;

import android.view.View;

import app.calendar.view.SingleSelectScreen;
import app.synevel.screen.SynevelScreen;
import app.session.engine.StartupDelegate;
import app.ssl.dialog.ScreenLifecycle;
import app.ui.form.group.DismissListener;
import app.wire.survey.ScreenGroup;

public class InlineCallbackViewE extends SingleSelectScreen {
	public final ScreenLifecycle callback2;
	public final ScreenGroup item;
	
	public InlineCallbackViewE(ContentViewFactory paramContentViewFactory, View paramView, ScreenGroup paramContent, boolean paramBoolean1, SynevelScreen paramSynevelScreen, DismissListener paramDismissListener, StartupDelegate paramStartupDelegate, boolean paramBoolean2, ScreenLifecycle paramScreenLifecycle, ScreenGroup paramContent0) {
		super(paramView, paramContent, paramBoolean1, paramSynevelScreen, paramDismissListener, paramStartupDelegate, paramBoolean2);
		// Both fields are final and set once; a null lifecycle turns the resume notification off,
		// and the factory argument is not kept.
		callback2 = paramScreenLifecycle;
		item = paramContent0;
	}
	
	@Override
	public void onResumeScreen() {
		super.onResumeScreen();
		if(callback2 != null) {
			callback2.onNavigationViewsChanged(item);
		}
	}
}
