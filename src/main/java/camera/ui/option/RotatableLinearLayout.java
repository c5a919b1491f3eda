/*
 * Lays out children like a LinearLayout, but in portrait it draws them rotated a quarter turn
 * counter-clockwise and maps each touch back into the unrotated child coordinates. In landscape
 * both drawing and touch pass straight through. The orientation comes from the constructor and is
 * then switched by the listener callbacks. Both matrices are built once and never change.
 */
package camera.ui.option;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import app.orientation.OrientationListener;
import app.orientation.OrientationTracker.Orientation;

public class RotatableLinearLayout extends LinearLayout implements OrientationListener {

	public final Matrix rotateMatrix = new Matrix();
	public final Matrix inverseMatrix = new Matrix();
	public final float[] touchPoints = new float[2];
	public Orientation orientation = Orientation.LANDSCAPE;
	
	public RotatableLinearLayout(Context context, Orientation orientation) {
		super(context);
		rotateMatrix.postRotate(-90);
		// Inverting a -90 degree rotation gives a +90 degree rotation, which is used to undo the
		// drawing rotation for touches.
		rotateMatrix.invert(inverseMatrix);
		this.orientation = orientation;
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// Children are drawn only for these two orientations.
		if (orientation.equals(Orientation.LANDSCAPE)) {
			super.dispatchDraw(canvas);
		} else if (orientation.equals(Orientation.PORTRAIT)) {
			int width = canvas.getClipBounds().width();

			canvas.save();
			// Pivoting at (width/2, width/2) turns a width-by-width square in place.
			canvas.rotate(-90, width / 2, width / 2);
			super.dispatchDraw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (orientation.equals(Orientation.LANDSCAPE)) {
			return super.dispatchTouchEvent(event);
		}
		
		touchPoints[0] = event.getX();
		touchPoints[1] = event.getY();
		inverseMatrix.mapPoints(touchPoints);
		// The +90 map sends (x, y) to (-y, x), and adding the width shifts this to (width - y, x);
		// for a width of 300, a touch at (40, 100) reaches the children at (200, 40).
		event.setLocation(getWidth() + touchPoints[0], touchPoints[1]);
		boolean result = super.dispatchTouchEvent(event);
		// Redraws after every rotated touch so that pressed states show in the rotated drawing.
		invalidate();

		return result;
	}

	@Override
	public void onPortrait() {
		orientation = Orientation.PORTRAIT;
	}

	@Override
	public void onLandscape() {
		orientation = Orientation.LANDSCAPE;
	}

}
