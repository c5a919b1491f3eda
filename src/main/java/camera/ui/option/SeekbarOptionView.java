/*
 * Builds one camera option row whose behaviour depends on the mode number. The row shows a title
 * and either a value label or a seekbar, plus minus and plus buttons. Seekbar progress is applied
 * to the CameraManager2 singleton and echoed in the value label. The buttons step the progress by
 * one, which runs the same change handler, and touches swap their images between pressed and
 * normal. Orientation callbacks rewrite the picture-size label with its width and height swapped.
 */
package camera.ui.option;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.camera4.CameraManager2;
import app.camera4.FlashModeSetter;
import app.orientation.OrientationListener;
import app.orientation.OrientationTracker;
import app.orientation.OrientationTracker.Orientation;

import com.zenlaro.client.android.activities.CameraActivity;
import com.zenlaro.client.android.muve.street.app.R;

public class SeekbarOptionView extends RotatableLinearLayout implements View.OnClickListener, View.OnTouchListener, OrientationListener {
	public final CameraActivity cameraActivity;
	public final TextView titleView;
	public final TextView valueView;
	public final SeekBar seekBar;
	public final LinearLayout minusButton;
	public final LinearLayout plusButton;
	public final ImageView minusImgView;
	public final ImageView plusImgView;
	public final int mode;
	
	public SeekbarOptionView(Context context, String title, int maxValue, int currentval, int mode, Orientation orientation) {
		super(context, orientation);
		this.mode = mode;
		// The context must be a CameraActivity, because the cast fails for any other context.
		this.cameraActivity = (CameraActivity) context;
		
		LayoutInflater li = LayoutInflater.from(context);
		// Inflating with this view as the root attaches the layout here and returns this view, so
		// mainView and this are the same layout.
		LinearLayout mainView = (LinearLayout)li.inflate(R.layout.camera_option_seekbar, this);	
		LinearLayout upperMainView = (LinearLayout)mainView.findViewById(R.id.CameraOptionSeekbarMainLayout);
		
		titleView = (TextView)mainView.findViewById(R.id.CameraOptionSeekbarText);
		titleView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.camera_options_text));
		titleView.setShadowLayer(0.25f, 0, -1, androidx.core.content.ContextCompat.getColor(context, R.color.camera_options_text_shadow));
		titleView.setText(title);
		
		valueView = (TextView)mainView.findViewById(R.id.CameraOptionSeekbarValue);
		valueView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.camera_options_valuetext));
		valueView.setShadowLayer(0.25f, 0, -1, androidx.core.content.ContextCompat.getColor(context, R.color.camera_options_valuetext_shadow));
		// modes: 0 flash, 1 auto focus, 2 zoom, 3 brightness, 4 picture size
		switch (mode) {
		case 0:
			CameraManager2 cameraManager = CameraManager2.getInstance();
			String flashMode = cameraManager.flashMode;
			// Turns the current flash constant into the manager's display label; a mode outside
			// the five checked shows empty text.
			String value = flashMode.equals(Camera.Parameters.FLASH_MODE_OFF) ? cameraManager.flashOffMode : flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO) ?
					cameraManager.flashAutoMode : flashMode.equals(Camera.Parameters.FLASH_MODE_ON) ? cameraManager.flashOnMode : flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH) ?
							cameraManager.flashTorchMode : flashMode.equals(Camera.Parameters.FLASH_MODE_RED_EYE) ? cameraManager.flashRedEyeMode : "";
			valueView.setText(value);
			break;
		case 1:
			cameraManager = CameraManager2.getInstance();
			String value2 = cameraManager.autoFocus ? cameraManager.autoFocusOnMode : cameraManager.autoFocusOffMode;
			valueView.setText(value2);
			break;
		case 4:
			cameraManager = CameraManager2.getInstance();
			Camera.Size sizeParams = cameraManager.pictureSize;
			// Portrait swaps the order, so a 1920 x 1080 picture reads 1080 x 1920.
			if (orientation.equals(OrientationTracker.Orientation.LANDSCAPE)) {
				valueView.setText(sizeParams.width + " x " + sizeParams.height);
			} else if (orientation.equals(OrientationTracker.Orientation.PORTRAIT)) {
				valueView.setText(sizeParams.height + " x " + sizeParams.width);
			}
			break;
		default:
		}
		
		LinearLayout seekbarLayout = (LinearLayout)mainView.findViewById(R.id.CameraOptionSeekbarSeekbarLayout);
		seekBar = (SeekBar)mainView.findViewById(R.id.CameraOptionSeekbarSeekbar);
		// With a maxValue of -1, the seekbar's max, progress and listener are left unset, so
		// moving it changes no camera setting.
		if (maxValue != -1) {
			seekBar.setMax(maxValue);
			seekBar.setProgress(currentval);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seek, int val, boolean fromUser) {
					Camera.Size size;
					String value;
					switch (SeekbarOptionView.this.mode) {
					case 0: // flash
						CameraManager2 cameraManager = CameraManager2.getInstance();
						// Progress is an index into supportedFlashModes. The change is posted to
						// the manager's handler and runs there, while the label updates at once.
						value = cameraManager.supportedFlashModes.get(val);
						cameraManager.handler.post(new FlashModeSetter(cameraManager, value, val));
						SeekbarOptionView.this.valueView.setText(value);
						break;
					case 1: // auto focus
						CameraManager2 cameraManager1 = CameraManager2.getInstance();
						// A progress of 1 turns auto focus off and any other value turns it on;
						// the label is whatever setAutoFocusMode returns.
						value = val == 1 ? cameraManager1.setAutoFocusMode(false) : cameraManager1.setAutoFocusMode(true);
						SeekbarOptionView.this.valueView.setText(value);
						break;
					case 2: // zoom
						CameraManager2 cameraManager2 = CameraManager2.getInstance();
						// Values above maxZoom are ignored, and the zoom is written through the
						// raw "zoom" parameter key.
						if (val <= cameraManager2.maxZoom) {
							Camera.Parameters params = cameraManager2.camera.getParameters();
							params.set("zoom", val);
							cameraManager2.camera.setParameters(params);
							cameraManager2.zoom = val;
						}
						break;
					case 3: // brightness
						cameraManager2 = CameraManager2.getInstance();
						cameraManager2.setBrightness(val);
						break;
					case 4: // picture size
						CameraManager2 cameraManager3 = CameraManager2.getInstance();
						// wideFormat picks which list the progress indexes into, so the seekbar
						// max has to match that list's size.
						size = cameraManager3.wideFormat ? cameraManager3.ratioPictureSizes.get(val) : cameraManager3.standardPictureSizes.get(val);
						
						// If applying the parameters throws, the stored pictureSize and index keep
						// their old values, but the label below still shows the chosen size.
						try {
							Camera.Parameters params = cameraManager3.camera.getParameters();
							params.setPictureSize(size.width, size.height);
							cameraManager3.camera.setParameters(params);
							cameraManager3.pictureSize = size;
							cameraManager3.pictureSizeIndex = val;
						} catch (Exception e) {
							
						}
						
						if (SeekbarOptionView.this.orientation.equals(OrientationTracker.Orientation.LANDSCAPE)) {
							SeekbarOptionView.this.valueView.setText(size.width + " x " + size.height);
						} else if (SeekbarOptionView.this.orientation.equals(OrientationTracker.Orientation.PORTRAIT)) {
							SeekbarOptionView.this.valueView.setText(size.height + " x " + size.width);
						}
						break;
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) { }
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Releasing the seekbar closes the options panel.
					SeekbarOptionView.this.cameraActivity.hideOptions();
				}
			
			});
		}
		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.CameraOptionSeekbarButtonView);
		minusButton = (LinearLayout)mainView.findViewById(R.id.CameraOptionSeekbarMinusButton);
		plusButton = (LinearLayout)mainView.findViewById(R.id.CameraOptionSeekbarPlusButton);
		minusImgView = (ImageView)mainView.findViewById(R.id.CameraOptionSeekbarMinusButtonImage);
		plusImgView = (ImageView)mainView.findViewById(R.id.CameraOptionSeekbarPlusButtonImage);
		minusButton.setOnClickListener(this);
		minusButton.setOnTouchListener(this);
		plusButton.setOnClickListener(this);
		plusButton.setOnTouchListener(this);
		
		// Clears the inflated container, then adds to this layout, in order, only the pieces the
		// mode uses.
		upperMainView.removeAllViews();
		switch (mode) {
		case 0:
		case 1:
		case 4:
			addView(titleView);
			addView(valueView);
			// The step buttons appear only when the option has more than one step range, meaning
			// maxValue above zero.
			if (maxValue > 0) {
				addView(buttonLayout);
			}
			break;
		case 2:
		case 3:
			addView(titleView);
			addView(seekbarLayout);
			addView(buttonLayout);
			break;
		}			
	}

	@Override
	public void onPortrait() {
		orientation = OrientationTracker.Orientation.PORTRAIT;
		// Only the picture-size mode has an orientation-dependent label.
		if (mode == 4) {
			Camera.Size size = CameraManager2.getInstance().pictureSize;
			valueView.setText(size.height + " x " + size.width);
			valueView.invalidate();
		}
	}

	@Override
	public void onLandscape() {
		orientation = OrientationTracker.Orientation.LANDSCAPE;
		if (mode == 4) {
			Camera.Size size = CameraManager2.getInstance().pictureSize;
			valueView.setText(size.width + " x " + size.height);
			valueView.invalidate();
		}
	}

	public final void setButtonImage(ImageView imgView, int imgId) {
		// A new bitmap is decoded from the resource on every press and release.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgId);
		imgView.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		// The auto-hide timer is paused while a step is applied and restarted afterwards.
		cameraActivity.stopTimer();

		// Steps are clamped to the range 0 to max, and setProgress fires onProgressChanged, so the
		// camera setting follows through the seekbar listener; at progress 0, minus does nothing.
		int val = seekBar.getProgress();
		if (v.equals(minusButton)) {
			--val;
			if (val >= 0) {
				seekBar.setProgress(val);
			}
		}

		else if (v.equals(plusButton)) { 
			++val;
			int max = seekBar.getMax();
			if (val <= max) {
				seekBar.setProgress(val);
			}
		}
		cameraActivity.startTimeout();
		invalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.equals(minusButton)) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setButtonImage(minusImgView, R.drawable.co_minus_neg);
				break;
			case MotionEvent.ACTION_UP:
				setButtonImage(minusImgView, R.drawable.co_minus);
				break;
			}
			minusButton.invalidate();
		} else if (v.equals(plusButton)) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setButtonImage(plusImgView, R.drawable.co_plus_neg);
				break;
			case MotionEvent.ACTION_UP:
				setButtonImage(plusImgView, R.drawable.co_plus);
				break;
			}
			plusButton.invalidate();
		}
		// Returning false leaves the event unconsumed, so the click listener still fires after the
		// image swap.
		return false;
	}

}
