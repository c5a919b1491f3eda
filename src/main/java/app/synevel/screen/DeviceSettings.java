/*
 * Owns the activity's screen layout and the device feedback around it. The constructor sorts the
 * display into size type 0, 1 or 2, prepares a notification sound pool, builds the root
 * LinearLayout and registers this object with the proxy, the activity and the auto-rotate setting.
 * showResult stores the scene, page and handler, computes sizes and posts this object to the main
 * handler. run then builds the screen through the factory and places its view, beside the side bar
 * when the display is size 2 and the handler is a Header. Notification methods keep the shown ids
 * and the launcher badge in step, and currentPayload reads the active screen under the same lock
 * that run holds.
 */
package app.synevel.screen;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zenlaro.client.android.app.RestartReceiver;
import com.zenlaro.client.android.muve.street.app.R;

import app.camera3.ClientProxy;
import app.camera3.PropertiesStore;
import app.camera3.SplashActivity;
import app.camera3.StateMarker;
import app.camera.listener.CameraZoomListener;
import app.connect.SplashScreenConfig;
import app.files.StorageUtil;
import app.ui.widget.TextSizes;
import app.ui.widget.WidgetDimens;
import app.ui.form.group.CustomToast;
import app.ui.form.group.ProgressDialog;
import app.ui.dialog.InputFormDialog;
import app.ui.dialog.MessageDialog;
import app.push.notify.NotificationHelper;
import app.sidebar.SidebarAdapter;
import app.sidebar.SidebarListener;
import app.sidebar.SidebarTreeList;
import app.sidebar.SidebarView;
import app.ui.input.DisplayUtils;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.session.engine.ModeValue;
import app.config.ThemeProvider;
import com.zenlaro.client.android.push.PushListenerService;
import app.session.engine.Payload;
import app.session.engine.RequestConfig;
import app.session.engine.SessionControl;
import app.session.engine.SimplePayload;
import app.session.engine.StartupDelegate;
import app.session.engine.UiHost;
import app.session.ClientSettings;
import app.dataaccess.model.PreparedMenuHierarchy;
import app.dataaccess.model.AnswerInfo;
import app.dataaccess.model.HierarchyKey;
import app.controller.event.SyncEventHandler;
import app.wire.survey.ScreenGroup;
import app.wire.survey.ScreenItem;
import app.model.segment.SegmentSet;
import app.layout.view.GridView;
import app.layout.view.Header;
import app.layout.style.ColorPair;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Theme;
import app.engine.data.access.storage.records.RecordView;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Manages the screen layout: builds the root layout with the optional side bar,
 * computes the sizes of the side bar and the content area and shows the current screen.
 */
public class DeviceSettings implements Runnable, UiHost, CameraZoomListener, SidebarListener, SplashActivity.ComponentHost {

	public static final String TAG = DeviceSettings.class.getSimpleName();
	public final ClientProxy proxy;
	public final SplashActivity activity;
	public SidebarView sideBarView;
	/**
	 * Static, so every instance shares it. updateLayoutSizes sets it to the side bar's pixel width
	 * or to 0, and run treats 0 as the loading case when the side bar is enabled in landscape.
	 */
	public static int sideBarWidth = 0;
	/**
	 * User preference for showing the side bar. It is loaded from settings.properties on the first
	 * refreshSideBar and changed by setSideBarCollapsed, and the bar appears only when this,
	 * landscape and sideBarEnabled all hold.
	 */
	public static boolean sideBarVisible = false;
	
	public final RequestConfig callback;
	public final ViewGroup rootLayout;
	/**
	 * Full decor view size, taken in showResult only while still null; updateLayoutSizes splits it
	 * into leftSize and contentSize.
	 */
	public Size2 screenSize;
	/**
	 * Side bar area from updateLayoutSizes, 0 by 0 when hidden. run reads it, so showResult must
	 * have sized the layout first.
	 */
	public Size2 leftSize;
	public View contentView;
	public final Vibrator vibrator;
	/**
	 * Area handed to host.createScreen and to setSynevelData; it equals screenSize when the side
	 * bar is hidden.
	 */
	public Size2 contentSize;
	public AudioManager audioManager;
	public SoundPool soundPool;
	public final ScreenFactory host;
	/**
	 * Set once in the constructor and copied into proxy.statusFlag, viewState, isTablet and
	 * host.mode. Only 2 gives the horizontal root with spacer and side bar.
	 */
	public byte screenSizeType;
	public View spacerView;
	/* stopped once the first screen is shown
	 */
	public SmoothProgressBar progressBar;

	/**
	 * sceneId, pageId and game are replaced together by showResult, and only when its pageType is
	 * above 0.
	 */
	public int sceneId;
	public int pageId;
	public SyncEventHandler game;

	public SessionControl loadingListener;
	public NotificationManager notificationManager;
	public boolean sideBarEnabled;
	/* ids of the shown notifications
	 */
	public Vector notificationIds = new Vector();

	/**
	 * Replaced by run on each screen change and read by currentPayload; both take this object's
	 * lock.
	 */
	public AbstractScreen activeScreen = null;
	
	/**
	 * Pool sample ids in load order: beep, success, alert, warning, error. playSound's value 0 to
	 * 4 indexes them.
	 */
	public List<Integer> soundIds = new ArrayList<Integer>();
	
	public final StateMarker stateMarker;

	/**
	 * Recomputed on each showResult call, before the pageType check.
	 */
	public boolean needsRotationLock = false;
	
	/**
	 * Gathers system services, loads sounds and sizes the display before the root layout is built,
	 * because the layout's orientation and spacer depend on screenSizeType.
	 */
	public DeviceSettings(ScreenFactory host, SmoothProgressBar progressBar, RequestConfig callback, StateMarker stateMarker) {
		
		proxy = ClientProxy.getInstance();
		activity = proxy.activity;
		// Both new objects are discarded; WidgetDimens.gutterSmall is read later for the spacer
		// and the layout gutter.
		new TextSizes(activity);
		new WidgetDimens();
		this.stateMarker = stateMarker;
		
		notificationManager = (NotificationManager)proxy.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);

		// Either branch yields a pool of at most 10 simultaneous streams on the notification audio
		// path.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			
			/* new on Android 5 (API 21): define the type for the sound pool*/
			AudioAttributes audioAttrib = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
			soundPool = new SoundPool.Builder().setAudioAttributes(audioAttrib).setMaxStreams(10).build(); 
			
		}
		else
			soundPool = new SoundPool(10, AudioManager.STREAM_NOTIFICATION, 0);
		
		soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));

		// The order of these loads fixes the index each sound gets in soundIds.
		soundIds.add(soundPool.load(activity, R.raw.beep, 1));
		soundIds.add(soundPool.load(activity, R.raw.success, 1));
		soundIds.add(soundPool.load(activity, R.raw.alert, 1));
		soundIds.add(soundPool.load(activity, R.raw.warning, 1));
		soundIds.add(soundPool.load(activity, R.raw.error, 1));
		
		this.progressBar = progressBar;
		this.host = host;
		
		DisplayMetrics metrics = new DisplayMetrics();
		int width, height;
		// getRealMetrics includes the system bars; older releases only offer getMetrics, which
		// gives the app's usable area.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			proxy.activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		}
		else {
			proxy.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}

		width = metrics.widthPixels;
		height = metrics.heightPixels;
		screenWidth = width;
		// The size class is judged in dp, so screen density does not change it.
		int w = (int)DisplayUtils.pxToDp(width);
		int h = (int)DisplayUtils.pxToDp(height);

		// Both sides must reach 500 dp for a tablet. For example, 1200 by 1920 px at density 2
		// gives 600 by 960 dp and type 2, while 800 by 1280 px gives 400 by 640 dp and falls
		// through.
		if(( w >= 900 || w >= 500 ) && ( h >= 900 || h >= 500 ))
			this.screenSizeType = 2; //tablet
		else{
			final float aspectRatio;
			// Long side over short side, so the ratio is at least 1. The 400 by 640 dp case gives
			// 1.6, above 1.15, so type 1; a 480 by 520 dp screen gives about 1.08 and type 0.
			if(w > h)
				aspectRatio = (float)w / (float)h;
			else
				aspectRatio = (float)h / (float)w;
			final float larger = 1.15f; // aspect ratio above which a phone counts as a big phone
			this.screenSizeType = aspectRatio > larger ? (byte) 1 : (byte) 0;
		}

		proxy.statusFlag = screenSizeType;
		viewState = screenSizeType;
		isTablet = screenSizeType == 2;
		host.mode = screenSizeType;
		this.callback = callback;

		vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

		new ScreenMessageHandler(this);
	
		/*
		 * create here the layout view which is always displayed during execution
		 */
		rootLayout = new LinearLayout(proxy.getContext());
		rootLayout.setContentDescription("AndroidScreenManagerLinearLayout");
		
		// Tablet layout: the spacer sits at index 0 and stays GONE until setSideBarVisible shows
		// it. refreshSideBar later inserts the side bar before it, giving side bar, spacer and
		// content from left to right.
		if(this.screenSizeType == 2) {

			// a LinearLayout will contain the sideBar and the message area
			((LinearLayout)rootLayout).setOrientation(LinearLayout.HORIZONTAL);
			rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			spacerView = new View(proxy.getContext());
			spacerView.setLayoutParams(new ViewGroup.LayoutParams(WidgetDimens.gutterSmall, LayoutParams.MATCH_PARENT));
			spacerView.setBackgroundColor(Color.BLACK);
			spacerView.setVisibility(View.GONE);
			rootLayout.addView(spacerView, 0);
		}
		else {
			
			// on handheldScreenType, no embedded sidebar 
			rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			((LinearLayout)rootLayout).setOrientation(LinearLayout.VERTICAL);
			
		}

		// From here the proxy reaches this object both as its configuration listener and as its
		// screen manager.
		proxy.configurationListener = this;
		proxy.screenManager = this;

		// rotationObserver is notified on auto-rotate changes; dispose unregisters it.
		activity.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
		this.activity.host = this;
		
	}

	/**
	 * Both views may be null: a non-tablet layout has no spacer, and the side bar exists only once
	 * refreshSideBar has created it, so each is checked before use.
	 */
	public final void setSideBarVisible(boolean visible) {
		
		/* update the layout of the sidebar or the layout for the rest */
		if(this.sideBarView != null)
			this.sideBarView.setVisibility(visible ? View.VISIBLE : View.GONE);

		if(this.spacerView != null) {
			this.spacerView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		
	}

	/**
	 * creates or updates the side bar for the current header
	 */
	public final void refreshSideBar() {
		// The cast needs game to be a Header; run calls this method only in that case.
		final Header b = (Header)this.game;
		// A resizable header enables the side bar; otherwise the bar is hidden and gets no width.
		sideBarEnabled = b.isResizable();
		final Metrics metrics = b.getMetrics();
		b.getStyle();
		boolean showSideBar = false;
		/* note that if sideBarEnabled==true, showSideBar will be also true */
		if(sideBarEnabled) {
			showSideBar = true;
			if (this.sideBarView == null) {
				/* read the stored collapsed state of the side bar */
				String collapsedSetting = null;
				// Reads the stored flag straight from settings.properties in the external files
				// directory; a missing file or any read error leaves it null.
				if (!StringUtils2.isEmpty("SideBarCollapsed")) {
					try {
						final File settingsFile = new File(StorageUtil.getExternalFilesDir(ClientProxy.getInstance().activity), "settings.properties");
						if (settingsFile.exists()) {
							final Properties properties = new Properties();
							final FileInputStream stream = new FileInputStream(settingsFile);
							try {
								properties.load(stream);
								collapsedSetting = properties.getProperty("SideBarCollapsed");
							} catch (Exception e) {
								Log.e(PropertiesStore.TAG, "Exception: " + e.toString());
							} finally {
								try {
									// Closed in finally so the stream is released even when load
									// fails.
									stream.close();
								} catch (Exception e) {
									Log.e(PropertiesStore.TAG, "Exception: " + e.toString());
								}
							}
						}
					} catch (Exception e) {
						Log.e(PropertiesStore.TAG, "Exception: " + e.toString());
					}
				}
				// The bar is visible unless the stored value parses as true, so a missing or
				// unreadable setting shows it.
				sideBarVisible = collapsedSetting == null ||  !Boolean.valueOf(collapsedSetting);
				// Created once and inserted at index 0, left of the spacer; later calls update it
				// in place.
				this.sideBarView = new SidebarView(ClientProxy.getInstance().activity, b, 1.0f, this);
				rootLayout.addView(this.sideBarView, 0);
			}
			else {
				/* header might be changed */
				if(b.isCollapsed()) {
					// A collapsed header rebuilds the whole tree from its alignment; the else
					// branch keeps the tree and only reselects the columns.
					final PreparedMenuHierarchy alignment = b.getAlignment();
					final HierarchyKey[] columns = b.getColumns();
					final boolean sticky = b.isSticky();
					this.sideBarView.titleView.setText(ClientProxy.getInstance().translator.getText("options-showSideNav"));
					final SidebarTreeList tree = this.sideBarView.treeView;
					/* keep the scroll state while the tree is rebuilt */
					tree.visibleNodeIds = tree.getVisibleNodeIds();
					// The adapter is detached before the tree is emptied and refilled, and a new
					// one is attached after.
					tree.setAdapter(null);
					final j.a.a.c_2 manager = (j.a.a.c_2) tree.tree;
					synchronized (manager) {
						manager.b.clear();
						final j.a.a.b_2 root = manager.c;
						synchronized (root) {
							root.f.clear();
							root.g = null;
						}
						manager.l();
					}
					// nodeMap is cleared before the root is added again from the alignment, so no
					// nodes from the old tree remain in it.
					tree.nodeMap.clear();
					tree.addRootNode(alignment, new j.a.a.f_2<>(tree.tree));
					((j.a.a.c_2) tree.tree).b(0L);
					((j.a.a.c_2) tree.tree).c(0L);
					tree.selectNodes(columns, true);
					// The new adapter reads the nodeMap just filled and the header's sticky flag.
					tree.setAdapter(tree.adapter = new SidebarAdapter(tree.activity, tree.nodeMap, 1, tree.tree, tree.listener, tree.sidebarData.getWeight(), tree.sidebarCallbacks, sticky));
					tree.updateSelection(true);
				}
				else {
					final HierarchyKey[] columns = b.getColumns();
					final SidebarTreeList tree = this.sideBarView.treeView;
					// Saving the visible nodes keeps the scroll position while the selection
					// changes.
					tree.visibleNodeIds = tree.getVisibleNodeIds();
					tree.selectNodes(columns, true);
					tree.updateSelection(false);
				}
			}
			// The same condition is passed to updateLayoutSizes at the end, so the bar's
			// visibility and its reserved width match.
			setSideBarVisible(showSideBar && isLandscape() && DeviceSettings.sideBarVisible);
		}
		else
			setSideBarVisible(false);
		/* refresh side bar */
		if (this.sideBarView != null) {
			b.getPreferences();
			// Styling is redone on each call, even when the bar is hidden, so it follows the
			// current header's metrics and palette.
			sideBarView.registerLayoutListener();
			ViewStyles.applyBackgroundFill(metrics.getBorder(), sideBarView.headerBar, 1);
			ViewStyles.applyTextStyle(sideBarView.titleView, sideBarView.model.getTitleStyle());
			final SidebarTreeList tree = sideBarView.treeView;
			final Orientation palette = sideBarView.model.getPreferences();
			tree.sidebarData = metrics;
			tree.sidebarCallbacks = palette;
			final SidebarAdapter adapter = tree.adapter;
			// The adapter gets the new selection color and text palette without being rebuilt.
			adapter.selectedColor = metrics.getWeight();
			adapter.textStyle = palette;
			// The toggle's state drawable is built from the style's two images, one for the false
			// state and one for the true state.
			sideBarView.toggleButton.setBackground(ViewFactory.createStateDrawable(sideBarView.getContext(), (Bitmap) sideBarView.model.getStyle().getImage(false), (Bitmap) sideBarView.model.getStyle().getImage(true)));
			sideBarView.toggleButton.invalidate();
		}
		updateLayoutSizes(showSideBar && isLandscape() && DeviceSettings.sideBarVisible && sideBarEnabled);
	}

	/**
	 * update the size of each view depending on the state of the side bar
	 * @param showSideBar whether the side bar takes a part of the screen width
	 */
	public final void updateLayoutSizes(boolean showSideBar) {
		
		// screenSize must already be set, which showResult does first. With the side bar shown,
		// it gets a third of the width minus the gutter. For example, width 1280 and gutter 8 give
		// a side bar of (1280-8)/3 = 424 and content of 1280-424-8 = 848.
		final int gutter = WidgetDimens.gutterSmall;

		if(showSideBar) {
			final int s_two_third = (screenSize.width - gutter)/3;
			final int s_one_third = (s_two_third * 1);
			leftSize = new Size2(s_one_third, screenSize.height);
			sideBarWidth = s_one_third;
			contentSize = new Size2(screenSize.width - sideBarWidth - gutter, screenSize.height);
		}
		else {
			leftSize = new Size2(0, 0);
			sideBarWidth = 0;
			contentSize = new Size2(screenSize.width, screenSize.height);

			// On the first showResult call this runs before game is stored. The null game then
			// throws inside the try, and the caught exception leaves the sizes already set.
			try {
				Metrics counts = this.game.getMetrics();
				ColorPair colorPair = counts.getVertical();
				// Only a blendable vertical pair changes the side bar's shared background color.
				if(colorPair.isBlendable()){
					SidebarView.backgroundColor = colorPair.getFirstValue();
				}
			} catch (Exception e) {
				e.toString();
			}
		}
	}

	/**
	 * Check if the screen is in landscape mode or not
	 */
	public final boolean isLandscape() {
		// On newer releases the window counts as landscape only when the display is wider than
		// tall and the visible width exceeds two thirds of the real width. For example, a 1920 by
		// 1080 display with 1794 px visible gives 0.93 and true, while a 900 px wide window gives
		// 0.47 and false.
		DisplayMetrics metrics = new DisplayMetrics();
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			proxy.activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
			double width = metrics.widthPixels;
			double height = metrics.heightPixels;
			proxy.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			double visibleWidth = metrics.widthPixels;
			if(visibleWidth / width > 1.0/3.0 * 2.0 && width > height)
				return true;
		}
		else {
			// Older releases compare only the sides of the usable area.
			proxy.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			if(metrics.heightPixels < metrics.widthPixels)
				return true;
		}
		return false;
	}
	
	public Payload currentPayload() {

		// The lock keeps the screen from changing between the null check and getAnswer, since run
		// swaps activeScreen under it.
		synchronized (this) {
			if (activeScreen != null) return activeScreen.getAnswer();
		}
		/* return never null, on worst case an empty item */
		return new SimplePayload(null);
		
	}

	/* follows changes of the system auto-rotate setting */
	public ContentObserver rotationObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			// Reacts only to changes made elsewhere. With auto-rotate on, the header's orientation
			// item is applied; with it off, the current configuration orientation is pinned.
			if(!selfChange) {
				int mode;
				try {
					mode = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
					if(mode == 1) {
						/* immediate update */
						if (game != null)
							DisplayUtils.setOrientationMode((String)game.getItem(3));
					}
					else if(mode == 0) {
						int orientation = activity.getResources().getConfiguration().orientation;
						/* rotation locked: keep the current orientation */
						if(orientation == Configuration.ORIENTATION_PORTRAIT)
							DisplayUtils.setOrientationMode("Portrait");
						else if(orientation == Configuration.ORIENTATION_LANDSCAPE)
							DisplayUtils.setOrientationMode("Landscape");
					}
				} catch (Settings.SettingNotFoundException e) {
					// A missing setting is only logged, and the orientation stays as it was.
					e.printStackTrace();
				}
			}
		}
		
	};
	
	/**
	 * Looks up this package's launcher activity and broadcasts its name and the count as a badge
	 * update for launchers that listen for it. If no launcher activity is found, nothing is sent.
	 */
	public static void updateBadgeCount(Context context, int count) {

		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
		String className = null;
		// The first matching entry wins, and case is ignored when comparing package names.
		for (ResolveInfo info : resInfos) {
			if (info.activityInfo.applicationInfo.packageName
					.equalsIgnoreCase(context.getPackageName())) {
				className = info.activityInfo.name;
				break;
			}
		}
		if (className == null) {
			return;
		}

		Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		badgeIntent.putExtra("badge_count_package_name",context.getPackageName());
		badgeIntent.putExtra("badge_count_class_name", className);
		badgeIntent.putExtra("badge_count", count);
		context.sendBroadcast(badgeIntent);
	}
	
	public static void updateBadge(Context context, RecordView recordView) {

		// Any failure while counting is swallowed, so the badge keeps its old value.
		try {
			final int count = recordView.acquireId(false, true);
			updateBadgeCount(context, count);
		} catch (Exception e) {
		}
	}

	/**
	 * The reference is cleared even when no dialog exists, so the next DialogUpdater run creates a
	 * fresh one.
	 */
	public void dismissDialog() {
		if (dialog != null) {
			dialog.cancel();
		}
		dialog = null;
	}
	
	/**
	 * create a new alert
	 * @param notification
	 */
	public void showNotification(AnswerInfo notification) {
		// Each answerCode is shown once until cancelNotification removes it. The code also serves
		// as the PendingIntent request code, so each notification keeps its own intent and extras.
		final int id = notification.answerCode;
		if(!notificationIds.contains(id)) {

			NotificationManager manager = notificationManager;

			/* first creation */
			Context context = proxy.activity;
			Intent notificationIntent = new Intent();

			// The launch intent reopens the app's start activity, and the extras tell it which
			// notification started it.
			notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.putExtra("SYNEVEL_ID", notification.answerCode);
			notificationIntent.putExtra("NOTIFICATION_START", true);
			final int launch = notification.answerCode;

			PendingIntent contentIntent = PendingIntent.getActivity(context, launch, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
			// Hidden notifications pass 1 as the helper's sound argument; all others pass -1.
			final int sound = notification.hidden ? 1 : -1;
			NotificationHelper.show(manager, context, contentIntent, notification.text, notification.joinedText, notification.answerCode, sound);

			notificationIds.add(notification.answerCode);
			// startup must be set before this call, since the badge count comes from its session
			// view.
			updateBadge(
					activity,
					startup.managerFactory.dataAccess.getSessionView()
			);
		}
	}
	
	public void notifyMessage(int addressA, Object valueA) {
		try {
			// settings must be set first; any failure, including a missing settings object, is
			// only printed.
			settings.setOptionValue(addressA, valueA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MessageDialog messageDialog;
	public InputFormDialog inputDialog;
	public boolean inputDialogShowing = false;

	/**
	 * show or update message dialog
	 * @param text String to show in the dialog
	 * @param theme Header that can be shown in the dialog
	 */
	public void showDialog(String text, Theme theme) {
		// Posting to the main handler lets callers on other threads update the dialog.
		activity.mainHandler.post(new DialogUpdater(this, text, theme));
	}
	
	/* the currently shown progress dialog, reused by showDialog
	 */
	public ProgressDialog dialog;
	
	public ClientSettings settings;
	public StartupDelegate startup;

	/**
	 * The argument works as visibility. Passing true stores "false" under SideBarCollapsed, which
	 * refreshSideBar reads back as visible; the bar is then shown and given its width, and the
	 * active screen gets the new content size.
	 */
	public void setSideBarCollapsed(boolean collapsed) {
		PropertiesStore.saveSetting("SideBarCollapsed", Boolean.toString(!collapsed));
		setSideBarVisible(collapsed);
		sideBarVisible = collapsed;
		updateLayoutSizes(collapsed);
		if(activeScreen != null)
			activeScreen.setSynevelData(contentSize);
	}
	
	/**
	 * Posted to the main thread by SessionContext.postReset: shows the reset's title in the
	 * message dialog, styled by the session's customization.
	 */
	public static class PerformRunnable implements Runnable {
		public final DeviceSettings owner;
		public final String title;
		public final Theme theme;

		public PerformRunnable(DeviceSettings owner, String title, Theme theme) {
			this.owner = owner;
			this.title = title;
			this.theme = theme;
		}

		@Override
		public void run() {
			// Runs the updater inline, since this runnable is itself what gets posted.
			new DialogUpdater(owner, title, theme).run();
		}
	}

	/** Width of the display in pixels, and whether it counts as a tablet (size type 2). */
	public static int screenWidth;
	public static boolean isTablet;

	/**
	 * Alias of setSideBarVisible; the stored preference and layout sizes are left unchanged.
	 */
	public void setSidebarVisible(boolean visible) {
		setSideBarVisible(visible);
	}

	/** Set once the activity is destroyed; swipes are no longer handed to the screen. */
	public volatile boolean closing = false;
	/** The screen size class: 0 phone, 1 big phone, 2 tablet (the side bar needs 2). */
	public int viewState;
	/** The configuration orientation at the last screen change. */
	public int orientation;

	/**
	 * Releases what the screen manager holds when the activity is destroyed.
	 */
	public void dispose() {
		// closing is set first, then the observer is unregistered and the restart alarm cancelled.
		// Last, the pool is released and nulled, so a later playSound throws inside its try and
		// plays nothing.
		closing = true;
		activity.getContentResolver().unregisterContentObserver(rotationObserver);
		SplashActivity.cancelRestartAlarm(activity);
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	public void logEvent(int type, String text) {
		Log.i(TAG, "event " + type + ": " + text);
	}

	/**
	 * Shows the migration text while the stored data is migrated.
	 */
	public void showMigrationDialog(String text, ThemeProvider theme) {
		// Takes the same dialog path as showDialog, updating or creating the progress dialog.
		showDialog(text, theme);
	}

	/**
	 * The payload of a swipe event: the screen's answer, as OK carries it.
	 */
	public Payload createPayload() {
		// Returns the same answer as currentPayload, so it is never null.
		return currentPayload();
	}

	/**
	 * Pushes arrived while no activity listens: the badge shows the number of notifications.
	 */
	public static void notifyClient(Context context, PushListenerService service) {
		// The service is passed as the record view whose count feeds the badge.
		updateBadge(context, service);
	}

	/** Steps of a screen change (ScreenResumeTask), run on the main thread. */
	public void prepareScreen() {
		// Records the configuration orientation as it is at this step.
		orientation = activity.getResources().getConfiguration().orientation;
	}

	public void resetScreen() {
		// Only clears the loading state; the screen itself stays.
		if (activeScreen != null) {
			activeScreen.setLoading(false);
		}
	}

	public void collapseHeader() {
		// Hides the bar without touching the stored preference or the computed sizes.
		setSideBarVisible(false);
	}

	public void setPendingRoute(ModeValue route) {
		// The route's value picks the sound, which plays at once.
		playSound(route);
	}

	public void finishScreenChange() {
		updateStatusBar();
	}

	/**
	 * Null or negative values play nothing. Volume is the notification stream's current level over
	 * its maximum; for example, 5 of 7 gives about 0.71 on both channels. An index beyond the five
	 * loaded sounds throws and is swallowed.
	 */
	public final void playSound(ModeValue flag) {
		if (flag == null || flag.value < 0)
			return;
		final AudioManager audioManager = this.audioManager;
		final float volume =(float)audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) / (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		try {
			soundPool.play(soundIds.get(flag.value), volume, volume, 1, 0, 1f);
		} catch (Exception e) {
		}
	}

	/**
	 * cancels a notification and updates the badge
	 * @param id
	 */
	public void cancelNotification(int id) {
		notificationManager.cancel(id);
		// Integer.valueOf makes Vector remove the matching id object; a plain int would remove by
		// position instead.
		notificationIds.remove(Integer.valueOf(id));
		updateBadge(
				activity,
				startup.managerFactory.dataAccess.getSessionView()
		);
	}
	
	public final void applyBackground() {
		
		// Skipped until showResult has stored a handler.
		if(this.game != null && rootLayout != null) {
			ViewStyles.applyBackgroundFill(this.game.getMetrics().getVertical(), rootLayout, 0);
		}
		
	}

	/**
	 * shows the definition of the content view, and store the Handler which obtains focus
	 */
	@Override
	public void showResult(int sceneType, int pageType, SyncEventHandler game, SessionControl loadingListener) {
		
		// screenSize and contentSize come from the decor view only while null, so later calls keep
		// the sizes from the first one.
		if(screenSize == null)
			screenSize = proxy.getDecorViewSize();
		if(contentSize == null)
			contentSize = proxy.getDecorViewSize();
		
		/* locks rotation in some situations  */
		needsRotationLock = false;
		// needsRotationLock is reset on each call. It is set when the single ScreenGroup, or any
		// item of a SegmentSet, has one of the listed screen types.
		if(game instanceof ScreenItem) {
			if(game instanceof SegmentSet) {
				for (ScreenGroup question : ((SegmentSet) game).getItems()) {
					switch (question.getScreenType()) {
						case 11:
						case 12:
						case 30:
						case 32:
						case 34:
						case 38:
							needsRotationLock = true;
							break;
					}
				}
			}
			else if(game instanceof ScreenGroup) {
				ScreenGroup question = (ScreenGroup)game;
				switch (question.getScreenType()) {
					case 11:
					case 12:
					case 30:
					case 32:
					case 34:
					case 38:
						needsRotationLock = true;
						break;
				}
			}
		}
		
		Context context = proxy.getContext();
		
		// The scroll bar drawable takes the handler's extra-space color, and the scroll bar style
		// is applied to the context theme before any screen is built.
		GradientDrawable shape = (GradientDrawable)ViewFactory.getDrawable(context, R.drawable.custom_vertical_scrollbar_drawable);
		shape.setColor(game.getMetrics().getExtraSpace());
		int styleId = R.style.ScrollBarStyle;
		context.getTheme().applyStyle(styleId, true);

		/* setup the sizes according to the initial mode */
		updateLayoutSizes(startup.managerFactory.pushProxy.showSideNav);
		// This runs before the pageType check. So does the size update just above, which uses the
		// push proxy's side-nav flag while this.game still holds the previous handler.
		SplashScreenConfig.textScale = game.getProgress();

		// A pageType of 0 or less returns here, leaving the scene, page, handler and shown screen
		// unchanged.
		if(pageType <= 0)
			return;

		this.sceneId = sceneType;
		this.pageId = pageType;
		this.game = game;
		this.loadingListener = loadingListener;

		final SplashActivity act = activity;
		// Any restart alarm is cancelled first. A GridView handler then schedules a wake-up
		// broadcast to RestartReceiver 30 seconds from now, repeating every 30 seconds, but only
		// while no pending restart intent is stored.
		SplashActivity.cancelRestartAlarm(act);
		if(this.game != null && this.game instanceof GridView) {
			if(SplashActivity.pendingRestartIntent == null) {
				final AlarmManager alarmManager = (AlarmManager)act.getSystemService(Context.ALARM_SERVICE);
				final Intent intent = new Intent(act, RestartReceiver.class);
				SplashActivity.pendingRestartIntent = PendingIntent.getBroadcast(act, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000L, 30000L, SplashActivity.pendingRestartIntent);
			}
		}
		// The screen itself is built in run on the main thread; this call only queues it.
		activity.mainHandler.post(this);

		updateBadge(
				activity,
				startup.managerFactory.dataAccess.getSessionView()
		);
		
	}

	public boolean initialized = false;

	/**
	 * builds and shows the current screen, posted to the main thread
	 */
	public void run() {
		
		// Everything below runs on the main thread under this object's lock, which
		// currentPayload also takes.
		synchronized (this) {
			// The status bar, toast, progress bar and dialog are all dealt with before the new
			// screen appears.
			updateStatusBar();
			CustomToast.cancelCurrent();

			if(progressBar != null){
				/* stop the progress animation */
				progressBar.progressiveStop();
			}
			// Nulled after stopping, so only the first screen stops the bar.
			progressBar = null;

			dismissDialog();

			// leftSize and contentSize must already exist, which showResult's updateLayoutSizes
			// ensures.
			final int handheldModeWidth = leftSize.width;
			DisplayUtils.dpToPx(3.0F);
			final int tabletModeWidth = contentSize.width;
			
			/* immediate update */
			DisplayUtils.setOrientationMode((String)game.getItem(3));
			
			// The old screen gets updateHeader before its reference is dropped.
			if (activeScreen != null) /* avoid duplicate screens */
				activeScreen.updateHeader();
			activeScreen = null;
			AbstractScreen tempScreen;
			
			// Only a tablet whose handler is a Header takes the side bar path, since
			// refreshSideBar casts game to Header.
			if(screenSizeType == 2 && this.game instanceof Header) {
				
				refreshSideBar();
				
				// contentSize here already reflects the side bar width set by refreshSideBar.
				tempScreen = activeScreen = host.createScreen(pageId, game, contentSize, this);
				tempScreen.sessionId = sceneId;
				tempScreen.dispatcher = loadingListener;
				tempScreen.onResponse(game);
				View view = tempScreen.getView();
				
				// With the bar enabled and the screen in landscape, sideBarWidth is 0 only when
				// the preference hides the bar, and then the screen is marked loading.
				if(tempScreen != null)
					tempScreen.setLoading(sideBarEnabled && isLandscape() && sideBarWidth == 0);
				
				if(view != null) {
					// The old content view is removed so only one sits next to the side bar.
					if(contentView != null) {
						rootLayout.removeView(contentView);
					}
					contentView = view;
					// Zero width with weight 2 lets the LinearLayout give the content its weighted
					// share of the leftover width.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 2.0f);
					contentView.setLayoutParams(params);
					rootLayout.addView(contentView);
					// The root layout is set as the content view again on each change.
					activity.setContentView(rootLayout);
					

					// Touches are dropped while another window covers the view.
					rootLayout.setFilterTouchesWhenObscured(true);
				}
			}
			else {
				/* application running on a handheld */
				
				updateLayoutSizes(false);
				
				// On this path the side bar gets no width, so the screen receives the full screen
				// size.
				tempScreen = activeScreen = host.createScreen(pageId, game, contentSize, this);
				tempScreen.sessionId = sceneId;
				tempScreen.dispatcher = loadingListener;
				tempScreen.onResponse(game);
				/* update now the background */
				final View view = tempScreen.getView();
				tempScreen.setLoading(false);

				if (view != null) {
					// The root layout is not shown on this path, so the background goes onto the
					// screen's own view.
					ViewStyles.applyBackgroundFill(game.getMetrics().getVertical(), view, 0);
					activity.setContentView(view);
					view.setFilterTouchesWhenObscured(true);
				}
			}
			if(activeScreen != null) {
				// Key and lifecycle events are routed to the new screen.
				activity.keyHandler = activeScreen;
				activity.lifecycleCallbacks = activeScreen;
			}
			/* vibrate when the screen can sync and the ringer is not silent */
			if(this.game.canSync()) {
				/* 1. Wait for the layout to be be ready */
				synchronized(this) {
					// wait needs the monitor, hence the inner synchronized block, and it also
					// releases this lock, so currentPayload can run meanwhile. The first 100 ms
					// lets layout finish; in normal or vibrate ringer mode, another 500 ms pass
					// before a 500 ms vibration. Any exception ends the step silently.
					try {
						this.wait(100);
						/* 2. Vibrate only in normal or vibrate ringer mode */
						final int mode = ((AudioManager)proxy.activity.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
						if (mode == AudioManager.RINGER_MODE_NORMAL || mode == AudioManager.RINGER_MODE_VIBRATE) {
							this.wait(500);
							vibrator.vibrate(500);
						}
					}
					catch (Exception e) {
						// silently discard anything unsafe
					}
				}
			}

			/* play beep sound */
			playSound(this.game.getPendingRoute());
			// The root background is set from the handler's vertical pair after the screen is
			// placed.
			applyBackground();
		}
	}
	
	public final void updateStatusBar(){
		// Needs API level M or newer and a stored handler.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && game != null) {
			Activity activity = ClientProxy.getInstance().activity;
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			final int color = game.getMetrics().getBorder().getBlendedValue();
			final int extended = 0xe0ffffff;
			// The mask caps the alpha at 0xe0: an opaque 0xff336699 becomes 0xe0336699.
			window.setStatusBarColor(extended & color);
			
			// Weighted luminance over 256, so dark is true for a bright color. White gives
			// 255/256, about 0.996, which sets the light flag and draws dark icons; 0x336699 gives
			// about 0.36, so the flag is cleared and the icons stay light.
			final boolean dark = (Color.red(color) * 0.299f + Color.green(color) * 0.587f + Color.blue(color) * 0.114f)/ 256f >0.5f;
			
			// Other visibility flags are kept; only the light status bar bit is set or cleared.
			int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
			if (dark) {
				window.getDecorView().setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else {
				window.getDecorView().setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		}
	}

}
