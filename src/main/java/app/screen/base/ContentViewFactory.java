/*
 * Observes keyboard state and resizes the footer bar of the screen held in currentView, which
 * subclasses set from createView. When a soft keyboard appears, the footer's width, height and
 * weight are saved into the screen's rowCount, columnCount and textSize, and the footer is set to
 * 0 by 0. When the keyboard hides, those saved values rebuild its layout. Devices with a hardware
 * keyboard are left untouched.
 */
package app.screen.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Observable;
import java.util.Observer;

import app.session.engine.RequestConfig;
import app.session.engine.StartupDelegate;
import app.synevel.screen.SynevelScreen;
import app.ssl.dialog.StateObservable;
import app.ssl.dialog.ScreenLifecycle;
import app.ui.form.group.DismissListener;
import app.ui.input.KeyboardUtils;
import app.ui.input.Size2;
import app.wire.survey.ScreenGroup;

public class ContentViewFactory implements Observer {
	/**
	 * Shared with subclasses; update acts on whichever screen was stored here last, and does
	 * nothing while it is null.
	 */
	public BaseScreen currentView;
	
	public BaseScreen createView(View paramView, ScreenGroup paramContent, boolean paramBoolean, StartupDelegate paramStartupDelegate, RequestConfig paramRequestConfig, SynevelScreen paramSynevelScreen, DismissListener paramDismissListener, Size2 paramSize2, SynevelScreen paramSynevelScreen0, ScreenLifecycle paramScreenLifecycle) {
		throw null;
	}
	
	// Collapses the footer bar while the soft keyboard is shown and restores its saved layout afterwards.
	@Override
	public void update(Observable paramObservable, Object paramObject) {
			// The observable must be a StateObservable; any other type throws
			// ClassCastException.
			boolean bool = ((StateObservable) paramObservable).keyboardVisible;
			BaseScreen baseScreen = currentView;
			if(baseScreen != null) {
				// isCollapsed stops a second keyboard-shown event from overwriting the saved sizes
				// with the zeros set below.
				if(bool && !KeyboardUtils.hasHardKeyboard(baseScreen.getContext()) && !isCollapsed(baseScreen.createFooterBar())) {
					baseScreen.createFooterBar();
					if(baseScreen.createFooterBar().getLayoutParams() != null) {
						// Saves the current layout, for example width 300, height 80, weight 0.5,
						// which is later rebuilt as LinearLayout.LayoutParams(300, 80, 0.5); this
						// cast throws ClassCastException if the footer's params are not
						// LinearLayout params.
						baseScreen.rowCount = ((LinearLayout.LayoutParams) baseScreen.createFooterBar().getLayoutParams()).width;
						baseScreen.columnCount = ((LinearLayout.LayoutParams) baseScreen.createFooterBar().getLayoutParams()).height;
						baseScreen.textSize = ((LinearLayout.LayoutParams) baseScreen.createFooterBar().getLayoutParams()).weight;
					} else {
						// Without layout params the measured size is saved, and textSize keeps its
						// previous value.
						baseScreen.rowCount = baseScreen.createFooterBar().getMeasuredWidth();
						baseScreen.columnCount = baseScreen.createFooterBar().getMeasuredHeight();
					}
					baseScreen.createFooterBar().setLayoutParams(new LinearLayout.LayoutParams(0, 0));
				} else {
					// A zero saved width or height skips the restore, so a footer that measured
					// zero before collapsing stays at 0 by 0.
					if(!bool && !KeyboardUtils.hasHardKeyboard(baseScreen.getContext()) && baseScreen.rowCount != 0 && baseScreen.columnCount != 0) {
						baseScreen.createFooterBar();
						baseScreen.createFooterBar().setLayoutParams(new LinearLayout.LayoutParams(baseScreen.rowCount, baseScreen.columnCount, baseScreen.textSize));
					}
				}
			}
		}
	
	private static boolean isCollapsed(View footer) {
		ViewGroup.LayoutParams params = footer.getLayoutParams();
		return params != null && params.width == 0 && params.height == 0;
	}
}
