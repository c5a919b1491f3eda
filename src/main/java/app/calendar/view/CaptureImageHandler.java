/*
 * Turns a captured or chosen image into answer bytes and delivers them on the looper of the thread
 * that created the handler. CaptureImageScreen.processCapturedImage sends a message whose bundle
 * names a temporary file and a rotate flag. For camera captures the handler decodes, resizes,
 * optionally rotates and recompresses that file. It falls back to the screen model's stored bytes
 * and path on failure, then dismisses the owner's progress dialog and sends or enqueues the
 * AnswerResponse.
 */
package app.calendar.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.camera3.ClientProxy;
import app.camera4.CameraManager2;
import app.wire.survey.AnswerResponse;
import image.header.ImageSniffer;
import image.header.view.ViewFactory;

/**
 * Postprocess the bytes for the new image that is to be sent to the server.
 */
public class CaptureImageHandler extends Handler {

	public final CaptureImageScreen owner;

	public CaptureImageHandler(final CaptureImageScreen owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(final Message msg2) {
		if (msg2 != null && msg2.getData() != null) {
			final Bundle bundle = msg2.getData();
			final String imageDataFilePath = bundle.getString("imageDataFilePath");
			boolean rotate = bundle.getBoolean("rotate");
			// Bundle.getInt yields 0 for an absent key, and processCapturedImage puts no "rotation
			// degree" entry, so for its messages the rotate flag alone decides the rotation below.
			int degree = bundle.getInt("rotation degree");
			byte[] imageData = null;
			if (imageDataFilePath != null) {
				byte[] imageDataFromStorage = null;
				// Gallery picks are sent as read, without recompression. If reading throws, the
				// previously stored image and its path are used instead.
				if (owner.chooseMode) {
					try {
						imageData = ViewFactory.readFileBytes(imageDataFilePath);
					} catch (final Exception e) {
						imageData = owner.screenModel.getImageBytes();
						owner.imagePath = owner.screenModel.getImagePath();
					}
				} else {
					imageDataFromStorage = ViewFactory.readFile(owner.getContext(), imageDataFilePath);
					// Only data that ImageSniffer reports as type 2 is decoded and recompressed;
					// null data or any other type keeps the model's stored image.
					if (imageDataFromStorage != null && ImageSniffer.detectType(imageDataFromStorage) == 2) {
						try {
							final Bitmap bitmap0 = ViewFactory.decodeBitmap(imageDataFromStorage, 1);
							Bitmap bitmap = ViewFactory.resizeBitmap(owner.getContext().getFileStreamPath(imageDataFilePath).toString(), bitmap0);
							final int width = bitmap.getWidth();
							final int height = bitmap.getHeight();
							int rotationDegree = 90;

							// rotationDegree starts at 90, so degree 0 with rotate true turns the
							// image 90 degrees, while degree 0 with rotate false leaves it
							// unturned. Degrees 1 to 3 map to 90, 180 and 270, and any other value
							// redraws the bitmap through a 0 degree matrix.
							switch (degree) {
							case 0:
								if (!rotate)
									rotationDegree = 0;
								break;
							case 1:
								rotate = true;
								rotationDegree = 90;
								break;
							case 2:
								rotate = true;
								rotationDegree = 180;
								break;
							case 3:
								rotate = true;
								rotationDegree = 270;
								break;
							default:
								rotate = true;
								rotationDegree = 0;
							}
							if (rotate) {

								final Matrix mat = new Matrix();
								mat.postRotate(rotationDegree);

								final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, mat, true);
								// The rotated copy is compressed before it is recycled, because
								// the JPEG bytes must be taken while its pixels are still valid.
								imageData = ViewFactory.compressBitmap(rotated, CameraManager2.getInstance().jpegQuality);
								rotated.recycle();
							} else
								imageData = ViewFactory.compressBitmap(bitmap, CameraManager2.getInstance().jpegQuality);

							bitmap.recycle();
						} catch (final OutOfMemoryError Ome) {
							// On running out of memory the user is warned, and the answer carries
							// the image that was stored before this capture.
							ClientProxy.showMemoryError("Image data too large", ClientProxy.getInstance().activity);
							imageData = owner.screenModel.getImageBytes();
							owner.imagePath = owner.screenModel.getImagePath();
						}
					} else {
						imageData = owner.screenModel.getImageBytes();
						owner.imagePath = owner.screenModel.getImagePath();
					}
				}
				// The dialog shown by processCapturedImage is closed on every path with a file
				// path, including both fallbacks.
				owner.dismissProgressDialog();
				final AnswerResponse value = new AnswerResponse(owner.screenModel.getKey(), owner.screenModel.getLabel(), owner.imagePath,
						imageData);
				if (owner.screenModel.isDirect())
					owner.listener.sendAnswerResponse(value, owner.screenModel.getStepId());
				else
					owner.listener.enqueue(owner.createMenuItem(owner.screenModel.getMenuType(), value));
			} else 
				owner.dismissProgressDialog();
		
		}
		super.handleMessage(msg2);
	}
}
