/*
 * Copies the bytes of an Image's first plane into an array and, when run, writes them to
 * outputFile, then closes the image and the stream; I/O errors are printed rather than rethrown.
 */
package camera.overlay;

import android.annotation.TargetApi;
import android.media.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(19)
public class ImageSaver implements Runnable {

    /**
     * The image to save.
     */
    public final Image image;
    /**
     * The file we save the image into.
     */
    public final File outputFile;

    public ImageSaver(Image image, File outputFile) {
        this.image = image;
        this.outputFile = outputFile;
    }

    @Override
    public void run() {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(outputFile);
            output.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the image in finally releases it whether the write succeeds or fails.
            image.close();
            if (null != output) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
