package app.util.bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The limits the image screens rest on: 5 MB of bytes and 16058880 pixels per image. */
@RunWith(RobolectricTestRunner.class)
public class ImageLimitsTest {

    static byte[] image(String name) throws Exception {
        return Files.readAllBytes(new File("stubs/host/media/" + name).toPath());
    }

    @Test
    public void anImageWithinTheLimitsDecodesAndOneOverThemIsRefused() throws Exception {
        BitmapResult plan = BitmapUtil.decodeBytesSampled(image("plan.png"), 2, 320);
        assertEquals(BitmapUtil.NO_ERROR, plan.status);
        assertEquals(300, plan.bitmap.getWidth());
        // 4100 x 4000 pixels in 24 kB
        assertEquals(BitmapUtil.ERR_AREA, BitmapUtil.decodeBytesSampled(image("poster.png"), 2, 320).status);
        // the plan's header before 5 MB of padding
        byte[] large = Arrays.copyOf(image("plan.png"), 5242880);
        assertEquals(BitmapUtil.ERR_FILE, BitmapUtil.decodeBytesSampled(large, 2, 320).status);
        assertEquals(BitmapUtil.ERR_NULL, BitmapUtil.decodeBytesSampled(new byte[0], 2, 320).status);
    }
}
