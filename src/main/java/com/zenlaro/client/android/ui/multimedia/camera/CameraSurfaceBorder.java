/*
 * Draws a viewfinder overlay above the camera preview. Each onDraw first recomputes the focus
 * rectangle and stores it on the shared CameraManager2 instance. It then darkens the four bands
 * outside that rectangle with the mask color and outlines it with a two-pixel frame. In capture
 * mode it also adds four corner brackets around the canvas center. The setters only store flags,
 * so a caller must invalidate the view for a change to appear.
 */
package com.zenlaro.client.android.ui.multimedia.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import image.header.view.ViewFactory;
import app.ui.input.DisplayUtils;
import app.util.bitmap.BitmapUtil;
import app.camera4.CameraManager2;

import com.zenlaro.client.android.muve.street.app.R;

/**
 * View that draws the viewfinder frame over the camera preview
 */
public final class CameraSurfaceBorder extends View {

    /**
     * When true, the frame and center brackets use capturingFrameColor instead of frameColor.
     */
    public boolean capturing = false;
    /**
     * Controls whether the center brackets are drawn; they are on by default.
     */
    public boolean captureMode = true;

    /**
     * Both objects are reused by every draw; partway through onDraw, paint's color switches from
     * the mask color to the frame color.
     */
    public final Paint paint = new Paint();
    public final Rect bounds = new Rect();
    public final int maskColor;
    public final int frameColor;
    public final int capturingFrameColor;

    @SuppressWarnings("unused")
    public CameraSurfaceBorder(Context context, AttributeSet attrs) {
        super(context, attrs);

        maskColor = ViewFactory.getColor(context, R.color.viewfinder_mask);
        frameColor = ViewFactory.getColor(context, R.color.viewfinder_frame);
        capturingFrameColor = ViewFactory.getColor(context, R.color.viewfinder_frame_capturing);

    }

    @Override
    public void onDraw(final Canvas canvas) {
        // Update camera manager's view finder object
        CameraManager2 camManager = CameraManager2.getInstance();
        // Without an aspect match, the frame is narrowed to the width the preview takes once
        // scaled to the screen height, but never closer to the screen edge than the co_flash
        // drawable's width. Example: screen width 1080 and scaled preview width 900 give left 90;
        // with a 120-pixel icon, 90 < 120, so the rect spans x 120 to 960.
        if (camManager.isPreviewAspectMatched()) {
            // full screen focus rectangle
            camManager.focusRect = new Rect(0, 0, camManager.screenSize.width, camManager.screenSize.height);
        } else {
            //---------------------------------
            // check total side border.
            //
            final int side_size = BitmapUtil.getResourceSize(camManager.context, R.drawable.co_flash).width;
            // The float casts keep the screen-to-preview height ratio fractional; integer division
            // would truncate it.
            int tgt_pv_width = DisplayUtils.scaleSize(camManager.previewSize.width, camManager.previewSize.height,
                    (float) camManager.screenSize.height / (float) camManager.previewSize.height).width;
            int left = (camManager.screenSize.width - tgt_pv_width) / 2;
            if (left < side_size) {
                camManager.focusRect = new Rect(side_size, 0, camManager.screenSize.width - side_size, camManager.screenSize.height);
            } else {
                camManager.focusRect = new Rect(left, 0, camManager.screenSize.width - left, camManager.screenSize.height);
            }
        }

        Rect rect = camManager.focusRect;

        // The mask covers the whole canvas, while the focus rectangle comes from the camera
        // manager's screen size.
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened //
        paint.setColor(maskColor);

        //---------------------------------
        // top 부분  - 가로로 쭉 그림
        //
        bounds.set(0, 0, width, rect.top);
        canvas.drawRect(bounds, paint);

        //---------------------------------
        // left 부분
        //
        bounds.set(0, rect.top, rect.left, rect.bottom + 1);
        // The side bands end at rect.bottom + 1 and the right band starts at rect.right + 1,
        // treating rect.right and rect.bottom as the frame's last column and row, so the mask
        // meets the frame with no gap.
        canvas.drawRect(bounds, paint);

        //---------------------------------
        // right 부분
        //
        bounds.set(rect.right + 1, rect.top, width, rect.bottom + 1);
        canvas.drawRect(bounds, paint);

        //---------------------------------
        // bottom 부분 - 가로로 쭉 그림
        //
        bounds.set(0, rect.bottom + 1, width, height);
        canvas.drawRect(bounds, paint);

        //---------------------------------
        // 바운더리에 대한 line 그림
        //
        int color = frameColor;
        if (capturing) {
            color = capturingFrameColor;
        }
        // The left side starts at rect.top + 2, below the top strip, and both vertical sides stop
        // at rect.bottom - 1, where the bottom strip begins.
        paint.setColor(color);
        // top side
        bounds.set(rect.left, rect.top, rect.right + 1, rect.top + 2);
        canvas.drawRect(bounds, paint);
        // left side
        bounds.set(rect.left, rect.top + 2, rect.left + 2, rect.bottom - 1);
        canvas.drawRect(bounds, paint);
        // right side
        bounds.set(rect.right - 1, rect.top, rect.right + 1, rect.bottom - 1);
        canvas.drawRect(bounds, paint);
        // bottom side
        bounds.set(rect.left, rect.bottom - 1, rect.right + 1, rect.bottom + 1);
        canvas.drawRect(bounds, paint);

        //---------------------------------
        // center bracket
        //
        // center
        if (captureMode) {
            // Brackets are centered on the canvas, not on the focus rectangle. With integer
            // division, the bracket box is a quarter of the rect per dimension and each arm a
            // quarter of the box: a 960 by 1920 rect gives a 240 by 480 box with arms of 60 and
            // 120 pixels, each corner's arms pointing inward.
            final Point center = new Point(width / 2, height / 2);
            final int center_width = rect.width() / 4;
            final int center_height = rect.height() / 4;

            // left top
            Point lt = new Point(center.x - (center_width / 2), center.y - (center_height / 2));
            // left bottom
            Point lb = new Point(center.x - (center_width / 2), center.y + (center_height / 2));
            // right top
            Point rt = new Point(center.x + (center_width / 2), center.y - (center_height / 2));
            // right bottom
            Point rb = new Point(center.x + (center_width / 2), center.y + (center_height / 2));

            // top left
            canvas.drawLine(lt.x, lt.y, lt.x + (center_width / 4), lt.y, paint);
            canvas.drawLine(lt.x, lt.y, lt.x, lt.y + (center_height / 4), paint);
            // top right
            canvas.drawLine(rt.x, rt.y, rt.x - (center_width / 4), rt.y, paint);
            canvas.drawLine(rt.x, rt.y, rt.x, rt.y + (center_height / 4), paint);
            // bottom left
            canvas.drawLine(lb.x, lb.y, lb.x, lb.y - (center_height / 4), paint);
            canvas.drawLine(lb.x, lb.y, lb.x + (center_width / 4), lb.y, paint);
            // bottom right
            canvas.drawLine(rb.x, rb.y, rb.x - (center_width / 4), rb.y, paint);
            canvas.drawLine(rb.x, rb.y, rb.x, rb.y - (center_height / 4), paint);
        }
    }

    /**
     * Takes effect on the next draw; no invalidate is requested here.
     */
    public void setCaptureMode(final boolean flag) {
        this.captureMode = flag;
    }

    /**
     * Only changes the color on the next draw; the caller must trigger the redraw.
     */
    public void setCapturing(final boolean capturing) {
        this.capturing = capturing;
    }
}
