package app.customization;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import app.connect.SplashScreenConfig;
import app.error.CodedException;
import image.header.view.ViewFactory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** Scripts' customizing calls, on the CustomizationManager of a session started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class CustomizationManagerTest {

    static byte[] png(int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void settingsColoursSplashAndIconsAreSetAndReadBack() throws Exception {
        LauncherActivity app = Start.session();
        CustomizationManager custom = app.session.managerFactory.getCustomization();

        custom.setCustomValue((short) 501, "mainMenuTitle", "Site checks");
        assertEquals("Site checks", custom.getCustomization((short) 501, "mainMenuTitle"));
        custom.setCustomValue((short) 539, "tableZebraStriping", " TRUE ");
        assertEquals(Boolean.TRUE, custom.getCustomization((short) 539, "tableZebraStriping"));

        custom.setCustomValue((short) 514, "color", "#336699");
        custom.refresh(); // read back from the stored layout record
        assertEquals("#ff336699", custom.getCustomization((short) 514, "color"));
        try {
            custom.setCustomValue((short) 514, "color", "blue");
            fail();
        } catch (RuntimeException e) {
            assertEquals("The color blue for customizing id 514 is not valid", e.getMessage());
        }

        byte[] splash = png(40);
        custom.setCustomValue((short) 98, "splash", splash);
        assertArrayEquals(splash, ViewFactory.readFile(app, SplashScreenConfig.splashImageName));
        assertNull(custom.getCustomization((short) 98, "splash"));

        byte[] icon = png(8);
        custom.setCustomValue((short) 10, "icon", icon);
        assertArrayEquals(icon, (byte[]) custom.getCustomization((short) 10, "icon"));
        assertNotNull(custom.getCustomIcon((short) 10));
        try {
            custom.setCustomValue((short) 10, "icon", "x");
            fail();
        } catch (CodedException e) {
            assertEquals(414, e.code);
        }
    }
}
