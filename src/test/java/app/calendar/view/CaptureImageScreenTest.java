package app.calendar.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import app.camera3.ClientProxy;
import image.header.view.ViewFactory;
import stubs.sync.SyncServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The photo screens: 10 takes the answer's photo with the system camera app, 33 picks it from the gallery; the form goes on. */
@RunWith(RobolectricTestRunner.class)
public class CaptureImageScreenTest {

    SyncServer sync;
    byte[] photo;

    @Before
    public void serve() throws Exception {
        sync = Start.serve();
        photo = Files.readAllBytes(new File("stubs/host/media/photo.png").toPath());
    }

    @After
    public void stop() {
        sync.server.stop(0);
    }

    @Test
    public void thePhotoOfTheSystemCameraIsTheAnswer() throws Exception {
        ActivityController<LauncherActivity> controller = MediaForms.menu("Meter photo");
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(controller.get().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        MediaForms.tap(controller, "Meter photo", "Take a photo of the meter");
        CaptureImageScreen screen = MediaForms.view(controller, CaptureImageScreen.class);

        Intent capture = MediaForms.started(controller, 6);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes its photo where the app asked it to
        Files.write(ViewFactory.getCaptureFile(ClientProxy.getInstance().getCaptureName()).toPath(), photo);
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
        MediaForms.until(controller, "The meter's reading");
        assertArrayEquals(photo, screen.screenModel.getImageBytes());
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsTheAnswer() throws Exception {
        ActivityController<LauncherActivity> controller = MediaForms.open("Photo from gallery", "Pick a photo of the damage");
        CaptureImageScreen screen = MediaForms.view(controller, CaptureImageScreen.class);
        Intent chooser = MediaForms.started(controller, 5);
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File picked = new File(controller.get().getCacheDir(), "door.png");
        Files.write(picked.toPath(), photo);
        shadowOf(controller.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        MediaForms.until(controller, "What does the photo show?");
        assertArrayEquals(photo, screen.screenModel.getImageBytes());
    }
}
