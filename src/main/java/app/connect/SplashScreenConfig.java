/*
 * Holds density-scaled image sizes and splash screen settings for an Activity. The constructor
 * reads the display metrics once, gets a density bucket from DisplayUtils and fills each icon,
 * dot, badge and banner size from that bucket's table. Splash background color, progress color and
 * image fit are read from the private "SHARED_PREFS_SPLASH_SCREEN" preferences, falling back to
 * the config's properties and then to the caller's default; the matching setters write those
 * preferences. Splash images are saved and loaded as named files through ViewFactory, with the
 * packaged splash drawable as the last resort. The static textScale scales every size returned by
 * the two static font lookups.
 */
package app.connect;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zenlaro.client.android.muve.street.app.R;

import app.camera3.PropertiesStore;
import app.session.engine.Resolver;
import app.storage.events.Listener;
import app.ui.input.DisplayUtils;
import app.util.ByteUtils;
import image.header.ImageInfo;
import image.header.view.ViewFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SplashScreenConfig implements Listener
{

	/**
	 * These file names are shared by the save methods and loadSplashBitmap. They are static and
	 * non-final, so changing one affects every instance.
	 */
	public static String splashImageName = new String("splash.png");
	public static String splashLandscapeName = new String("splashLandscape.png");
	public static String pushIconName = new String("pushIcon.png");
	/** Prefix of the numbered icon drawables (i99, i437...). */
	public static final String ICON_PREFIX = "i";

	public final Activity activity;
	public final Resolver config;
	public final DisplayMetrics metrics;
	/**
	 * Static multiplier used by getFontSize and getMaxFontSize; the value 1 leaves the table sizes
	 * unchanged.
	 */
	public static double textScale = 1;
	public final float density;
	public final DisplayUtils.DensityBucket deviceClass;
	public final ImageInfo smallIconSizeBase;
	public final ImageInfo largeIconSizeBase;
	public final ImageInfo smallIconSizeAlt;
	public final ImageInfo largeIconSizeAlt;
	public final ImageInfo smallIconSizeAlt2;
	public final ImageInfo largeIconSizeAlt2;

	/**
	 * These sizes do not depend on density. The third argument 768000/15 used throughout the
	 * constructor evaluates to 51200 by integer division.
	 */
	public final ImageInfo smallIconSize = new ImageInfo(960,1600, 768000);
	/** The size that the screens' icons (ids 100-354) and thumbs are decoded to: the device's icon size. */
	public final ImageInfo smallThumbBase;

	public final ImageInfo largeIconSize = new ImageInfo(1600,960, 768000);
	public final ImageInfo largeThumbBase = new ImageInfo(800,480, 512000);
	public final ImageInfo smallThumb = new ImageInfo(1000, 1000, 512000);
	public final ImageInfo largeThumb = new ImageInfo(500, 500, 256000);
	public final ImageInfo smallDot;
	public final ImageInfo mediumDot;
	public final ImageInfo mediumBadge;
	public final ImageInfo largeBadge;
	public final ImageInfo smallBanner;
	public final ImageInfo largeBanner;

	public int defaultColor = Color.DKGRAY;

	/**
	 * Whether the stored splash image was loaded or not
	 */
	public boolean imageLoaded = false;

	/**
	 * The base dp values declared first are used only by the TVDPI branch. Every other bucket
	 * takes fixed pixel sizes.
	 */
	public SplashScreenConfig( Activity activity, Resolver config )
	{
		float smallIconBaseDPI = 32;
		float largeIconBaseDPI = 64;
		float smallBadgeBaseDPI = 20;
		float mediumBadgeBaseDPI = 40;
		float mediumDotBaseDPI = 80;
		float largeDotBaseDPI = 160;
		float smallBannerBaseDPI = 48;
		float largeBannerBaseDPI = 96;
		this.activity = activity;
		this.config = config;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = activity.getWindowManager();
		windowManager.getDefaultDisplay().getMetrics( displayMetrics );
		// getScreenSize later refreshes this object in place, which changes the landscape test in
		// loadSplashBitmap.
		this.metrics = displayMetrics;

		/**
		 * Density independent supported setup
		 */
		density = displayMetrics.density;
		deviceClass = DisplayUtils.getDensityBucket();
		// Each fixed table is the MDPI table times the bucket's scale. MDPI uses icons 32/64, dots
		// 20/40, badges 80/160 and banners 48/96 px; XXHDPI is 3x (96/192…), XHDPI 2x, HDPI 1.5x,
		// and LDPI 0.75x (24/48, 15/30, 60/120, 36/72).
		switch ( deviceClass )
		{
			case XXHDPI:
				smallIconSizeBase = new ImageInfo(96, 96, 768000/15);
				largeIconSizeBase = new ImageInfo(192, 192, 768000/15);
				smallIconSizeAlt = new ImageInfo(96, 96, 768000/15);
				largeIconSizeAlt = new ImageInfo(192, 192, 768000/15);
				smallIconSizeAlt2 = new ImageInfo(96, 96, 768000/15);
				largeIconSizeAlt2 = new ImageInfo(192, 192, 768000/15);
				smallDot = new ImageInfo(60, 60, 768000/15);
				mediumDot = new ImageInfo(120, 120, 768000/15);
				mediumBadge = new ImageInfo(240, 240, 768000/15);
				largeBadge = new ImageInfo(480, 480, 768000/15);
				smallBanner = new ImageInfo(144, 144, 768000/15);
				largeBanner = new ImageInfo(288, 288, 768000/15);
				break;
			case XHDPI:
				smallIconSizeBase = new ImageInfo(64, 64, 768000/15);
				largeIconSizeBase = new ImageInfo(128, 128, 768000/15);
				smallIconSizeAlt = new ImageInfo(64, 64, 768000/15);
				largeIconSizeAlt = new ImageInfo(128, 128, 768000/15);
				smallIconSizeAlt2 = new ImageInfo(64, 64, 768000/15);
				largeIconSizeAlt2 = new ImageInfo(128, 128, 768000/15);
				smallDot = new ImageInfo(40, 40, 768000/15);
				mediumDot = new ImageInfo(80, 80, 768000/15);
				mediumBadge = new ImageInfo(160, 160, 768000/15);
				largeBadge = new ImageInfo(320, 320, 768000/15);
				smallBanner = new ImageInfo(96, 96, 768000/15);
				largeBanner = new ImageInfo(192, 192, 768000/15);
				break;
			case HDPI:
				smallIconSizeBase = new ImageInfo(48, 48, 768000/15);
				largeIconSizeBase = new ImageInfo(96, 96, 768000/15);
				smallIconSizeAlt = new ImageInfo(48, 48, 768000/15);
				largeIconSizeAlt = new ImageInfo(96, 96, 768000/15);
				smallIconSizeAlt2 = new ImageInfo(48, 48, 768000/15);
				largeIconSizeAlt2 = new ImageInfo(96, 96, 768000/15);
				smallDot = new ImageInfo(30, 30, 768000/15);
				mediumDot = new ImageInfo(60, 60, 768000/15);
				mediumBadge = new ImageInfo(120, 120, 768000/15);
				largeBadge = new ImageInfo(240, 240, 768000/15);
				smallBanner = new ImageInfo(72, 72, 768000/15);
				largeBanner = new ImageInfo(144, 144, 768000/15);
				break;
			case LDPI:
				smallIconSizeBase = new ImageInfo(24, 24, 768000/15);
				largeIconSizeBase = new ImageInfo(48, 48, 768000/15);
				smallIconSizeAlt = new ImageInfo(24, 24, 768000/15);
				largeIconSizeAlt = new ImageInfo(48, 48, 768000/15);
				smallIconSizeAlt2 = new ImageInfo(24, 24, 768000/15);
				largeIconSizeAlt2 = new ImageInfo(48, 48, 768000/15);
				smallDot = new ImageInfo(15, 15, 768000/15);
				mediumDot = new ImageInfo(30, 30, 768000/15);
				mediumBadge = new ImageInfo(60, 60, 768000/15);
				largeBadge = new ImageInfo(120, 120, 768000/15);
				smallBanner = new ImageInfo(36, 36, 768000/15);
				largeBanner = new ImageInfo(72, 72, 768000/15);
				break;
			case TVDPI:
				// TVDPI multiplies the same dp sizes by the real density and truncates. At density
				// 1.33125 the small icon is (int)42.6 = 42 and the large one (int)85.2 = 85. The
				// dots take the badge base values and the badges take the dot base values, which
				// still gives 20/40 and 80/160 dp.
				int smallIconDimension = (int)(smallIconBaseDPI * density);
				int largeIconDimension = (int)(largeIconBaseDPI * density);
				smallIconSizeBase = new ImageInfo(smallIconDimension, smallIconDimension, 768000/15);
				largeIconSizeBase = new ImageInfo(largeIconDimension, largeIconDimension, 768000/15);
				smallIconSizeAlt  = new ImageInfo(smallIconDimension, smallIconDimension, 768000/15);
				largeIconSizeAlt  = new ImageInfo(largeIconDimension, largeIconDimension, 768000/15);
				smallIconSizeAlt2 = new ImageInfo(smallIconDimension, smallIconDimension, 768000/15);
				largeIconSizeAlt2 = new ImageInfo(largeIconDimension, largeIconDimension, 768000/15);
				int smallBadgeDimension = (int)(smallBadgeBaseDPI * density);
				int mediumBadgeDimension = (int)(mediumBadgeBaseDPI * density);
				smallDot = new ImageInfo( smallBadgeDimension, smallBadgeDimension, 768000/15);
				mediumDot = new ImageInfo(mediumBadgeDimension, mediumBadgeDimension, 768000/15);
				int mediumDotDimension = (int)(mediumDotBaseDPI * density);
				int largeDotDimension = (int)(largeDotBaseDPI * density);
				mediumBadge = new ImageInfo(mediumDotDimension, mediumDotDimension, 768000/15);
				largeBadge = new ImageInfo(largeDotDimension, largeDotDimension, 768000/15);
				int smallBannerDimension = (int)(smallBannerBaseDPI * density);
				int largeBannerDimension = (int)(largeBannerBaseDPI * density);
				smallBanner = new ImageInfo(smallBannerDimension, smallBannerDimension, 768000/15);
				largeBanner = new ImageInfo(largeBannerDimension, largeBannerDimension, 768000/15);
				break;
			case MDPI:
			// default gives any other bucket the MDPI sizes and ensures every final field is
			// assigned on all paths.
			default:
				smallIconSizeBase = new ImageInfo(32, 32, 768000/15);
				largeIconSizeBase = new ImageInfo(64, 64, 768000/15);
				smallIconSizeAlt = new ImageInfo(32, 32, 768000/15);
				largeIconSizeAlt = new ImageInfo(64, 64, 768000/15);
				smallIconSizeAlt2 = new ImageInfo(32, 32, 768000/15);
				largeIconSizeAlt2 = new ImageInfo(64, 64, 768000/15);
				smallDot = new ImageInfo(20, 20, 768000/15);
				mediumDot = new ImageInfo(40, 40, 768000/15);
				mediumBadge = new ImageInfo(80, 80, 768000/15);
				largeBadge = new ImageInfo(160, 160, 768000/15);
				smallBanner = new ImageInfo(48, 48, 768000/15);
				largeBanner = new ImageInfo(96, 96, 768000/15);
		}
		// The small thumb size is the same ImageInfo object as the small base icon size.
		smallThumbBase = smallIconSizeBase;
	}

	/**
	 * Maps a size code to dp: 0→12, 2→16, 3→18, 4→22, 5→28, 6→36, and any other code, including 1,
	 * to 14, each times textScale. With textScale 1.5, code 4 gives 33.
	 */
	public static float getFontSize( byte fontSize )
	{
		switch ( fontSize )
		{
			case 0:
				return (float)( textScale * 12 );
			case 2:
				return (float)( textScale * 16 );
			case 3:
				return (float)( textScale * 18 );
			case 4:
				return (float)( textScale * 22 );
			case 5:
				return (float)( textScale * 28 );
			case 6:
				return (float)( textScale * 36 );
		}
		return (float)( textScale * 14 );
	}

	/**
	 * Uses the same table as getFontSize, converted to pixels by DisplayUtils.dpToPx.
	 */
	public static float getMaxFontSize( byte fontSize )
	{
		switch ( fontSize )
		{
			case 0:
				return DisplayUtils.dpToPx( (float)( textScale * 12 ) );
			case 2:
				return DisplayUtils.dpToPx( (float)( textScale * 16 ) );
			case 3:
				return DisplayUtils.dpToPx( (float)( textScale * 18 ) );
			case 4:
				return DisplayUtils.dpToPx( (float)( textScale * 22 ) );
			case 5:
				return DisplayUtils.dpToPx( (float)( textScale * 28 ) );
			case 6:
				return DisplayUtils.dpToPx( (float)( textScale * 36 ) );
		}
		return DisplayUtils.dpToPx( (float)( textScale * 14 ) );
	}

	/**
	 * Returns the raw bytes of the drawable named "i" plus the key (key 99 reads i99), or null on
	 * any failure. The name is built from a literal "i", not from ICON_PREFIX.
	 */
	public byte[] loadImageBytes( short imageKey )
	{
		byte[] imageBytes = null;

		InputStream inputStream = null;
		ByteArrayOutputStream out = null;
		try
		{
			// getIdentifier returns 0 for an unknown name, and openRawResource(0) then throws,
			// which the catch turns into a null result. A negative key gives a name such as "i-5".
			int imageResourceId = activity.getResources().getIdentifier(
					"i" + imageKey,
					"drawable",
					activity.getPackageName()
			);

			inputStream = activity.getResources().openRawResource( imageResourceId );
			if ( inputStream != null )
			{
				byte[] buffer = new byte[ 1024 ];
				int len;
				out = new ByteArrayOutputStream();
				while ( ( len = inputStream.read( buffer, 0, buffer.length ) ) != -1 )
				{
					out.write( buffer, 0, len );
				}
				imageBytes = out.toByteArray();
			}
		}
		catch ( Exception e )
		{
			// do nothing
		}
		finally
		{
			if ( inputStream != null )
			{
				try
				{
					inputStream.close();
				}
				catch ( Exception e )
				{
					// do nothing
				}
			}

			if ( out != null )
			{
				try
				{
					out.close();
				}
				catch ( Exception e )
				{
					// do nothing
				}
			}
		}

		return imageBytes;
	}

	/**
	 * Refreshes the shared metrics with the current display size, so a rotation since construction
	 * is reflected. The third ImageInfo field is filled with -1.
	 */
	public ImageInfo getScreenSize()
	{
		WindowManager windowManager = activity.getWindowManager();
		windowManager.getDefaultDisplay().getMetrics( this.metrics );
		ImageInfo result = new ImageInfo( metrics.widthPixels, metrics.heightPixels, -1 );
		return result;
	}

	/**
	 * The saved preference wins, then the config's SplashScreenBackgroundColor property, then
	 * defaultValue. config must be a PropertiesStore, or the cast throws ClassCastException.
	 */
	public String getBackgroundColor( String defaultValue )
	{
		SharedPreferences sharedPref = activity.getSharedPreferences( "SHARED_PREFS_SPLASH_SCREEN", Context.MODE_PRIVATE );
		return sharedPref.getString( "SHARED_PREFS_SPLASH_SCREEN_BACKGROUND_COLOR",
				 ( (PropertiesStore) config ).getProperty( "SplashScreenBackgroundColor", defaultValue ) );
	}

	/**
	 * imageLoaded becomes true only when a stored splash file was found. Otherwise the packaged
	 * splash drawable is decoded instead.
	 */
	public Bitmap loadSplashBitmap()
	{
        Bitmap result;
		try
		{
            byte[] imageBytes = new byte[0];
			// A wider-than-tall display tries the landscape file first. An empty result, or
			// portrait metrics, leaves the array empty so the portrait file is read next.
			if(metrics.widthPixels > metrics.heightPixels ) {
				imageBytes = ViewFactory.readFile(activity, SplashScreenConfig.splashLandscapeName);
			}
			if( ByteUtils.isEmpty( imageBytes ) )
			{
				imageBytes = ViewFactory.readFile( activity, splashImageName );
			}
			if ( ByteUtils.isEmpty( imageBytes ) )
			{
				imageLoaded = false;
				// Throwing sends the no-file case to the same fallback as a read error.
				throw new Exception();
			}
			imageLoaded = true;
			// decodeByteArray returns null rather than throwing on bytes it cannot decode, so that
			// case does not reach the fallback.
			result = BitmapFactory.decodeByteArray( imageBytes, 0, imageBytes.length );
		}
		catch ( Exception e )
		{
			result = BitmapFactory.decodeResource( activity.getResources(), R.drawable.splash );
		}

		return result;
	}

	/**
	 * The saved int preference wins, then the SplashScreenImageFit property parsed as an integer,
	 * then imageFit. The property is parsed first, so a non-numeric property returns imageFit even
	 * when a preference is saved. Values outside the byte range wrap, so 300 becomes 44.
	 */
	public byte getImageFit( byte imageFit )
	{
		SharedPreferences sharedPref = activity.getSharedPreferences( "SHARED_PREFS_SPLASH_SCREEN", Context.MODE_PRIVATE );
		try
		{
			return (byte) sharedPref.getInt( "SHARED_PREFS_SPLASH_SCREEN_IMAGE_FIT",
					Integer.valueOf( ( (PropertiesStore) config ).getProperty( "SplashScreenImageFit", String.valueOf( imageFit ) ) ) );
		}
		catch ( NumberFormatException nfe )
		{
			return imageFit;
		}
	}

	public String getProgressColor( String defaultValue )
	{
		SharedPreferences sharedPref = activity.getSharedPreferences( "SHARED_PREFS_SPLASH_SCREEN", Context.MODE_PRIVATE );
		return sharedPref.getString( "SHARED_PREFS_SPLASH_SCREEN_PROGRESS_COLOR",
				( (PropertiesStore) config ).getProperty( "SplashScreenProgressColor", defaultValue ) );
	}

	public void savePushIcon( byte[] pushIcon ) throws Exception
	{
		ViewFactory.saveFile(activity, pushIcon, pushIconName);
	}

	/**
	 * commit writes synchronously. A null color is stored as the text "null" by String.valueOf,
	 * and getBackgroundColor then returns it instead of any fallback.
	 */
	public void setBackgroundColor( String backgroundColor ) throws Exception
	{
		SharedPreferences sharedPref = activity.getSharedPreferences( "SHARED_PREFS_SPLASH_SCREEN", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString( "SHARED_PREFS_SPLASH_SCREEN_BACKGROUND_COLOR", String.valueOf( backgroundColor ) );
		editor.commit();
	   }

	/**
	 * Replaces the portrait file that loadSplashBitmap reads.
	 */
	public void saveSplashImage( byte[] splashImage ) throws Exception
	{
		ViewFactory.saveFile( activity, splashImage, splashImageName );
	}

	/**
	 * The byte is widened to int on save and narrowed back in getImageFit, so negative values come
	 * back unchanged.
	 */
	public void setImageFit( byte imageFit ) throws Exception
	{
		SharedPreferences sharedPref  = activity.getSharedPreferences( "SHARED_PREFS_SPLASH_SCREEN", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt( "SHARED_PREFS_SPLASH_SCREEN_IMAGE_FIT", imageFit );
		editor.commit();
	}
	/**
	 * Replaces the landscape file that loadSplashBitmap tries first on wide displays.
	 */
	public void saveSplashLandscapeImage( byte[] splashLandscapeImage ) throws Exception
	{
		ViewFactory.saveFile( activity, splashLandscapeImage, splashLandscapeName );
	}

	/**
	 * Follows the same storage rules as setBackgroundColor, under the progress color key.
	 */
	public void setProgressColor( String progressColor ) throws Exception
	{
		SharedPreferences sharedPref = activity.getSharedPreferences( "SHARED_PREFS_SPLASH_SCREEN", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString( "SHARED_PREFS_SPLASH_SCREEN_PROGRESS_COLOR", String.valueOf( progressColor ) );
		editor.commit();
	}
}
