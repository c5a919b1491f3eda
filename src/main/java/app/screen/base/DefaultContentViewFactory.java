/*
 * Picks the concrete screen for a ScreenGroup from its one-byte screen type and records most
 * results in currentView, which the inherited keyboard handler then resizes. Types that share a
 * screen class are stacked as case labels, and any type without a label falls to SimpleScreen.
 * Several screens are InlineCallbackView or TapNotifyView wrappers that receive this factory, the
 * ScreenLifecycle and the same ScreenGroup a second time, so they can report it on resume. Screens
 * built for types 15, 32 and 34 are returned without being stored.
 */
package app.screen.base;

import android.view.View;

import app.calendar.view.CalendarScreenView;
import app.calendar.view.BarcodeCaptureScreen;
import app.calendar.view.CaptureImageScreen;
import app.calendar.view.CaptureLocationScreen;
import app.calendar.view.FullTextScreenView;
import app.calendar.view.ImageMenuView;
import app.calendar.view.KeyboardAwareWebFragment;
import app.calendar.view.LinkItemMenuScreenView;
import app.calendar.view.ListTileMenuScreenView;
import app.calendar.view.ManualBarcodeScreen;
import app.calendar.view.PdfScreenView;
import app.calendar.view.SignatureScreenView;
import app.calendar.view.TableScreenView;
import app.calendar.view.TableScreenView2;
import app.calendar.view.TileScreenView;
import app.calendar.view.VideoScreenView;
import app.calendar.view.WebPageScreen;
import app.camera3.ClientProxy;
import app.synevel.screen.SynevelScreen;
import client.android.app.main.screen.view.map.MapScreenView;
import app.session.engine.RequestConfig;
import app.session.engine.StartupDelegate;
import app.ssl.dialog.ScreenLifecycle;
import app.ui.form.group.DismissListener;
import app.ui.input.Size2;
import app.wire.survey.ScreenGroup;

public class DefaultContentViewFactory extends ContentViewFactory {
	
	@Override
	public BaseScreen createView(View paramView, ScreenGroup paramContent, boolean paramBoolean, StartupDelegate paramStartupDelegate, RequestConfig paramRequestConfig, SynevelScreen paramSynevelScreen, DismissListener paramDismissListener, Size2 paramSize2, SynevelScreen paramSynevelScreen0, ScreenLifecycle paramScreenLifecycle) {
		// getScreenType returns a byte, so the switch sees values from -128 to 127; every value
		// other than 15 and the listed labels, negatives included, reaches the default branch.
		byte b = paramContent.getScreenType();
		// Type 15 skips the switch and is handled by the final return.
		if(b != 15) {
			switch(b) {
				default:
					// SimpleScreen, like the capture, barcode, location, web-page and full-text
					// screens below, is built without the Size2 argument.
					currentView = new SimpleScreen(paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate);
					return currentView;
				case 46:
				case 45:
					currentView = new TileScreenView(paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate, paramSize2);
					return currentView;
				case 38:
					// paramContent is passed twice: once as the content the superclass renders and
					// once as the item TapNotifyView reports to paramScreenLifecycle on resume.
					currentView = new TapNotifyView(this, paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate, paramSize2, paramScreenLifecycle, paramContent);
					return currentView;
				case 37:
				case 36:
					// The result of getClass() is discarded; the call only makes a null
					// paramRequestConfig throw NullPointerException before the screen is built.
					// The same check appears before each table, list and inline-callback menu
					// screen below, and the other branches never read paramRequestConfig.
					paramRequestConfig.getClass();
					currentView = new TableScreenView(paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate, paramSize2);
					return currentView;
				case 16:
				case 9:
					paramRequestConfig.getClass();
					currentView = new TableScreenView2(paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate, paramSize2);
					return currentView;
				case 34:
				case 32:
					// Not stored in currentView, so keyboard updates keep acting on the previously
					// stored screen. This is the only branch that uses the second SynevelScreen.
					return new KeyboardAwareWebFragment(paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate, paramSynevelScreen0);
				case 33:
				case 10:
					currentView = new CaptureImageScreen(paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate);
					return currentView;
				case 31:
					currentView = new VideoScreenView(paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate, paramSize2);
					return currentView;
				case 30:
					// The license flag is read from the ClientProxy singleton each time a PDF
					// screen is built, not when the factory is created.
					currentView = new PdfScreenView(paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, ClientProxy.getInstance().licenseValid, paramStartupDelegate);
					return currentView;
				case 25:
				case 24:
				case 23:
				case 22:
					currentView = new BarcodeCaptureScreen(paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate);
					return currentView;
				case 21:
					currentView = new ManualBarcodeScreen(paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate);
					return currentView;
				case 20:
					currentView = new CaptureLocationScreen(paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate);
					return currentView;
				case 19:
					paramRequestConfig.getClass();
					// This true argument, like the one in the other menu and select screens below,
					// is passed straight to the superclass constructor.
					currentView = new LinkItemMenuScreenView(paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate, true, paramSize2);
					return currentView;
				case 18:
					paramRequestConfig.getClass();
					currentView = new InlineCallbackViewI(this, paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate, true, paramSize2, paramScreenLifecycle, paramContent);
					return currentView;
				case 17:
					paramRequestConfig.getClass();
					currentView = new ListTileMenuScreenView(paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate, true, paramSize2);
					return currentView;
				case 14:
				case 2:
					paramRequestConfig.getClass();
					// InlineCallbackViewE, like InlineCallbackViewF for type 4, takes no Size2, so
					// paramSize2 is not used on this path.
					currentView = new InlineCallbackViewE(this, paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate, true, paramScreenLifecycle, paramContent);
					return currentView;
				case 13:
				case 7:
					currentView = new ImageMenuView(paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate, paramSize2);
					return currentView;
				case 12:
					currentView = new WebPageScreen(paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate);
					return currentView;
				case 11:
					currentView = new SignatureScreenView(paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate, paramSize2);
					return currentView;
				case 8:
					currentView = new CalendarScreenView(paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate, paramSize2);
					return currentView;
				case 6:
					paramRequestConfig.getClass();
					currentView = new InlineCallbackViewH(this, paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate, true, paramSize2, paramScreenLifecycle, paramContent);
					return currentView;
				case 5:
					paramRequestConfig.getClass();
					currentView = new InlineCallbackViewG(this, paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate, true, paramSize2, paramScreenLifecycle, paramContent);
					return currentView;
				case 4:
					paramRequestConfig.getClass();
					currentView = new InlineCallbackViewF(this, paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate, true, paramScreenLifecycle, paramContent);
					return currentView;
				case 3:
					currentView = new FullTextScreenView(paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate);
					return currentView;
				case 1:
					currentView = new InlineCallbackViewJ(this, paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate, paramSize2, paramScreenLifecycle, paramContent);
					return currentView;
				case 0:
					// CallbackScreen receives paramContent twice, like the wrappers, and is stored
					// so keyboard updates act on it.
					currentView = new CallbackScreen(this, paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate, paramScreenLifecycle, paramContent);
					return currentView;
			}
		}
		// Reached only for type 15; the map screen is returned directly, so currentView keeps the
		// screen stored before it.
		return new MapScreenView(paramView, paramContent, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate, paramSize2);
	}
}
