/*
 * Captures GPS coordinates for one question and shows them as a label line and a "lat:lon" value
 * line. A capture starts from the action button or torch toggle, or in the constructor when an
 * update interval is set. It first requires GPS, opening location settings under request code 3
 * otherwise, then creates a LocationSnapshot and starts a worker thread running run(). That thread
 * reads one fix, cancels the loading dialog on the UI thread, closes the provider and messages
 * CaptureLocationHandler. The idle flag keeps a single thread at a time, and release nulls
 * resultHandler so a late fix is dropped.
 */
package app.calendar.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera.listener.TorchListener;
import app.camera3.ClientProxy;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.common.engine.core.content.event.listener.BarcodeInputListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import app.layout.style.Orientation;
import app.location.LocationFix;
import app.location.LocationSnapshot;
import app.model.element.LineElement;
import app.synevel.screen.SynevelScreen;
import app.screen.base.BaseScreen;
import app.session.engine.StartupDelegate;
import app.ui.form.group.DismissListener;
import app.ui.form.group.ProgressDialog;
import app.ui.headerbar.SwitchViewBarView;
import app.ui.headerbar.SwitchViewListener;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.ui.titlebar.ComplexTitleBar;
import app.ui.titlebar.ComplexToolbar;
import app.ui.titlebar.api.ActionListener;
import app.ui.titlebar.api.TitleBarView;
import app.wire.survey.ScreenGroup;
import com.zenlaro.client.android.activities.GoogleMapsActivity;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.header.HeaderBar;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

/**
 * A screen capturing GPS coordinates. The current location is retrieved single shot in a separate thread and handed
 * to the UI thread via a handler.
 */
public class CaptureLocationScreen
		extends
		BaseScreen
		implements
		BarcodeInputListener,
		ActionButtonListener,
		ScreenEventListener,
		Runnable,
		TorchListener,
		SwitchViewListener,
		ActionListener {
	public static final int INITIAL_STATE = 0;

	/**
	 * The screen definition cast to LineElement; it supplies styles, texts, margins, update
	 * interval and answer key.
	 */
	public final LineElement screenModel;

	/**
	 * Tag passed with every change of the action button's visibility.
	 */
	public String captureTag;

	public TextView latitudeView;
	public TextView longitudeView;
	public LinearLayout coordinatesLayout;

	/**
	 * Both constructor branches set this to the screen itself.
	 */
	public ViewGroup contentContainer;

	// Provides the current location
	public LocationSnapshot locationProvider;

	/**
	 * Either a ComplexTitleBar or a HeaderBar; its switch button opens the map and is enabled only
	 * while a fix is present.
	 */
	public SwitchViewBarView switchBar;
	public TitleBarView footer;
	// The location that we read from the GPS
	public LocationFix lastLocation = null;

	/**
	 * Shown when a thread starts; cancelled on the UI thread by run or by release.
	 */
	public ProgressDialog loadingDialog;

	// The thread in which we read GPS data
	public Thread locationThread = null;

	// Determines whether the GPS thread is idle
	public boolean idle = true;

	// Determines if an outgoing update on the answer result will be delayed
	public boolean deferredUpdate = false;
	/**
	 * Seconds between updates; a value above 0 turns on deferred updates and becomes milliseconds
	 * for LocationSnapshot, for example 30 gives 30000.
	 */
	public short updateIntervalSec;

	/**
	 * Nulled by release so that run skips delivering a fix to a screen that is gone.
	 */
	public Handler resultHandler;

	/**
	 * Creates a new location capturing screen, either with default header and footer bars or within a specific layout.
	 */
	public CaptureLocationScreen(final View view,
			final ScreenGroup screenDef_,
			final boolean hasSpecialLayout_,
			final SynevelScreen host_,
			final DismissListener listener_,
			final StartupDelegate appCallbacks_) {


		super(view, screenDef_, hasSpecialLayout_, host_, listener_, appCallbacks_);

		screenModel = (LineElement) screenDef_;

		captureTag = "capture-location";
		resultHandler = new CaptureLocationHandler(this);
		if (hasSpecialLayout) {
			contentContainer = this;
			// With a blank title the switch header survives only when the maps classes load and
			// the proxy reports maps available; a titled screen always shows it.
			final ComplexTitleBar switchRef = addSwitchViewHeader(this, dimensions.getSwitchIcon(false), dimensions.getSwitchIcon(true), this);
			if (StringUtils2.isBlank(screenModel.getTitle())) {
				// The map view needs the Google Maps library
				final ClientProxy proxy = ClientProxy.getInstance();
				boolean mapsAvailable = false;
				try {
					// ClassNotFoundException is expected when the maps library is absent and
					// leaves mapsAvailable false.
					Class.forName("com.google.android.maps.MapActivity");
					mapsAvailable = proxy.mapsAvailable;
				} catch (final ClassNotFoundException e) {}
				if (!mapsAvailable)
					contentContainer.removeView(switchRef);
				else
					switchRef.setVisibility(View.VISIBLE);
			} else
				switchRef.setVisibility(View.VISIBLE);
			switchBar = switchRef;
			// Disabled until refresh finds a fix.
			switchRef.setSwitchViewButtonEnabled(false);
			footer = addSimpleHeader(dimensions.getFooterIcon(false), dimensions.getFooterIcon(true), this);
		} else {
			// Header bar
			final HeaderBar headerBar = createHeaderBar(screenModel);
			switchBar = headerBar;
			final Bitmap icon = dimensions.getSwitchIcon(false);
			final Bitmap activeIcon = dimensions.getSwitchIcon(true);
			headerBar.switchViewButton.setCombinedBackground(icon, activeIcon);

			switchBar.setSwitchViewButtonEnabled(false);

			switchBar.setSwitchViewButtonListener(this);

			// Add our preferred layout to the surrounding box
			contentContainer = this;
			// Create and insert the footer bar
			final FooterBar footerBar = createFooterBar();
			footer = footerBar;
			footerBar.setActionButtonIcons(dimensions.getFooterIcon(false), dimensions.getFooterIcon(true));
			footer.setActionButtonListener(this);
		}
		footer.setActionButtonVisible(screenModel.isEditable(), captureTag);
		// Add the question text
		addQuestionText(screenModel.getQuestionText(), contentContainer);

		// Create the location view
		this.latitudeView = ViewFactory.createTextView();
		this.longitudeView = ViewFactory.createTextView();
		coordinatesLayout = new LinearLayout(getContext());
		coordinatesLayout.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		coordinatesLayout.setOrientation(LinearLayout.VERTICAL);
		// Set style
		if (screenModel.isEditable()) {

			// Despite the variable name, the label style goes to latitudeView and the value style
			// to longitudeView, matching refresh, which puts the label text in the first and the
			// formatted pair in the second.
			TextView view_ = latitudeView;
			Orientation latitudeStyle = screenModel.getLabelStyle();
			ViewStyles.styleText(view_, latitudeStyle, screenModel.getLabelAlign(), latitudeStyle.color);
			view_ = longitudeView;
			latitudeStyle = screenModel.getValueStyle();
			ViewStyles.styleText(view_, latitudeStyle, screenModel.getValueAlign(), latitudeStyle.color);
		}
		// An interval of 0 or less only refreshes, with no thread until the user acts. A positive
		// interval on a read-only question sends a null answer outside the special layout. A
		// positive interval on an editable question opens settings when GPS is off and otherwise
		// starts deferred updates.
		updateIntervalSec = screenModel.getUpdateInterval();
		if (updateIntervalSec <= 0)
			refresh();
		else if (!screenModel.isEditable()) {
			if (!hasSpecialLayout)
				listener.sendAnswerResponse(null, screenModel.getStepId());
		} else if (!isGpsEnabled())
			openLocationSettings();
		else {
			createLocationListener();
			startUpdatesIfEnabled();
		}

		setContentDescription("CaptureLocationScreenView");
	}

	@Override
	public void refresh() {
		// Views are detached before being added again so that repeated refreshes never give a view
		// a second parent.
		coordinatesLayout.removeAllViews();
		contentContainer.removeView(coordinatesLayout);
		if (hasSpecialLayout)
			contentContainer.removeView((ComplexToolbar) footer);
		// Each refresh replaces lastLocation with a new fix built from the model's formatter, and
		// its missing state decides what is shown.
		lastLocation = new LocationFix(screenModel.getFormatter(), this.appCallbacks);
		if (screenModel.isEditable()) {

			TextView view_ = latitudeView;
			Orientation latitudeStyle = screenModel.getLabelStyle();
			ViewStyles.styleText(view_, latitudeStyle, screenModel.getLabelAlign(), latitudeStyle.color);
			view_ = longitudeView;
			latitudeStyle = screenModel.getValueStyle();
			ViewStyles.styleText(view_, latitudeStyle, screenModel.getValueAlign(), latitudeStyle.color);
		}
		contentContainer.addView(coordinatesLayout);

		// Both text views are shown only when the fix has coordinates.
		if (!lastLocation.isMissing()) {
			latitudeView.setText(screenModel.getLabelText());
			longitudeView.setText(formatCoordinates(lastLocation.getLatitude(), lastLocation.getLongitude()));
			coordinatesLayout.addView(latitudeView);
			coordinatesLayout.addView(longitudeView);
		}
		if (screenModel.isEditable()) {
			ViewStyles.applyMarginsToViews(screenModel.getMarginSpec(), coordinatesLayout);
			ViewStyles.applyPaddingToViews(screenModel.getPaddingSpec(), coordinatesLayout);
		}
		// The map view needs the Google Maps library
		final ClientProxy proxy = ClientProxy.getInstance();
		boolean mapsAvailable = false;
		try {
			Class.forName("com.google.android.maps.MapActivity");
			mapsAvailable = proxy.mapsAvailable;
		} catch (final ClassNotFoundException e) {}
		// With the maps library present, the switch button follows the fix. In the special layout
		// a blank title with no fix hides the whole bar.
		if (mapsAvailable) {
			switchBar.setSwitchViewButtonEnabled(!lastLocation.isMissing());
			if (hasSpecialLayout)
				((ComplexTitleBar) switchBar).setVisibility(StringUtils2.isBlank(screenModel.getTitle()) && lastLocation.isMissing() ? View.GONE : View.VISIBLE);
		}

		footer.setActionButtonVisible(screenModel.isEditable(), captureTag);
		// The footer is added last so it appears below the coordinates.
		if (hasSpecialLayout && screenModel.isEditable())
			contentContainer.addView((ComplexToolbar) footer);
	}

	/**
	 * Open the current location in Google maps.
	 */
	@Override
	public void onSwitchViewClick() {
		if (!lastLocation.isMissing()) {
			// The map activity receives the coordinates as "latitude" and "longitude" extras.
			final Intent intent = new Intent(getContext(), GoogleMapsActivity.class);
			intent.putExtra("latitude", lastLocation.getLatitude());
			intent.putExtra("longitude", lastLocation.getLongitude());
			getContext().startActivity(intent);
		}
	}

	/**
	 * Starts a location thread if no thread is running and the screen is editable
	 */
	public final void startLocationThread() {
		// While a thread runs, idle is false and further calls do nothing; a read-only question
		// never starts one.
		if (idle && screenModel.isEditable()) {
			loadingDialog = ProgressDialog.createAndShow(theme.getText("label-capturing"), null, null, screenModel);
			idle = false;
			locationThread = new Thread(this);
			locationThread.start();
		}
	}

	/**
	 * Format coordinates preserving 4 digits after decimal separator.
	 */
	public final String formatCoordinates(final double latitude, final double longitude) {
		try {
			// String.format uses the default locale, so commas are replaced with dots. For
			// example, 48.137154 and 11.576124 give "48.1372:11.5761" even in a locale that writes
			// "48,1372". On an exception the text form of lastLocation is returned.
			return (String.format("%.4f", latitude) + ":" + String.format("%.4f", longitude)).replace(",", ".");
		} catch (final Exception e) {
			return lastLocation.toString();
		}
	}

	/**
	 * Create a location listener that will receive position updates.
	 */
	public final void createLocationListener() {
		locationProvider = new LocationSnapshot((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE), updateIntervalSec * 1000,
				true);
	}

	@Override
	public void onRefresh() {
		contentContainer.invalidate();
	}

	public final boolean isGpsEnabled() {
		final LocationManager locationManager = (LocationManager) ClientProxy.getInstance().activity.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public final void openLocationSettings() {
		final ClientProxy proxy = ClientProxy.getInstance();
		// The proxy keeps this screen as its document callback, and release clears request code 3.
		proxy.documentCallback = this;
		final Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		proxy.activity.startActivityForResult(callGPSSettingIntent, 3);
		proxy.documentActivityOpen = true;
	}

	public final void startUpdatesIfEnabled() {
		// Only positive intervals start a thread here; deferredUpdate then makes the handler send
		// the answer directly instead of enqueueing a ScanEvent.
		if (updateIntervalSec > 0) {
			deferredUpdate = true;
			startLocationThread();
		}
	}

	@Override
	public void onActionClick() {
		// Each click builds a fresh provider, because run closes the previous one after its single
		// fix.
		if (!isGpsEnabled())
			openLocationSettings();
		else {
			createLocationListener();
			synchronized (this) {
				startLocationThread();
			}
		}
	}

	@Override
	public void onTorchToggled(final boolean isOn) {
		// Switching on restarts capture with a fresh provider, periodic or single shot by
		// interval. Switching off blanks the label and shows the error text on a new line.
		if (isOn) {
			// Reset the location provider before starting the processing
			createLocationListener();

			if (updateIntervalSec > 0)
				startUpdatesIfEnabled();
			else
				startLocationThread();
		} else {
			latitudeView.setText("");
			longitudeView.setText(new StringBuilder("\n").append(theme.getText("error-capture-location")).toString());
		}
	}

	/**
	 * Retrieve GPS coordinates in a new thread. The thread is run single shot.
	 */
	@Override
	public void run() {

		// Runs on the worker thread; the dialog is cancelled through post because dialogs must be
		// touched on the UI thread.
		final LocationFix fix = locationProvider.current();

		post(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog != null)
					loadingDialog.cancel();
			}
		});
		// Set back before the result is sent, so the next action can start a new thread.
		idle = true;
		try {
			if (locationProvider != null)
				locationProvider.close();
		} catch (final Exception ignore) {}

		// The fix reaches CaptureLocationHandler on its looper; a null handler means the screen
		// was released and the fix is discarded.
		final Message message = new Message();
		message.obj = fix;
		if (resultHandler != null)
			resultHandler.sendMessage(message);
	}

	@Override
	public void release() {
		// Marks the screen idle, drops the result handler, cancels the dialog on the UI thread,
		// clears request 3 and closes the provider, ignoring close failures.
		idle = true;
		resultHandler = null;
		post(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog != null)
					loadingDialog.cancel();
			}
		});

		ClientProxy.getInstance().clearRequest(3);
		if (locationProvider != null)
			try {
				locationProvider.close();
			} catch (final Exception e) {}
	}

	@Override
	public boolean isScrollable() {
		return false;
	}

	@Override
	public boolean handleBack(final boolean useAccessibilityPolicy) {
		return true;
	}

	@Override
	public boolean hasFooter() {
		return true;
	}

	@Override
	public void applyLayout(final Size2 layoutState) {

	}

	@Override
	public void onResumeScreen() {

	}

	@Override
	public void onHide() {
	}

	@Override
	public Object getEventData() {
		return null;
	}

}
