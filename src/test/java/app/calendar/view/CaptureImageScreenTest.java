package app.calendar.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.provider.MediaStore;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.MainMenuTest;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.nio.file.Files;

import com.zenlaro.client.android.activities.Camera2Activity;
import com.zenlaro.client.android.activities.CameraActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo screens: 10 takes the answer's photo with the app's camera activity or the system camera app,
 * 33 picks it from the gallery; the form goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureImageScreenTest {

    @Rule
    public final Start.Served sync = new Start.Served();
    byte[] photo;

    @Before
    public void serve() throws Exception {
        photo = Files.readAllBytes(new File("stubs/host/media/photo.png").toPath());
    }

    @Test
    public void thePhotoOfTheAppsCameraActivityIsTheAnswer() throws Exception {
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics lens = Shadow.extract(back);
        lens.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        lens.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {0, 1});
        lens.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(0x21 /* BLOB: JPEG inside the map */, new Size(640, 480)).build());
        ActivityController<LauncherActivity> controller = MediaForms.menu("Damage photo");
        shadowOf((CameraManager) controller.get().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        MainMenuTest.tap(controller, "Damage photo", "Take a photo of the damage");
        CaptureImageScreen screen = MediaForms.view(controller, CaptureImageScreen.class);

        assertEquals(Camera2Activity.class.getName(), MediaForms.started(controller, 8).getComponent().getClassName());
        // its camera takes the picture
        Start.photo(controller, "stubs/host/media/photo.png");
        MediaForms.until(controller, "Notes on the damage");
        assertTrue(screen.screenModel.getImageBytes().length > 0);
    }

    @Test
    public void onOldAndroidTheCameraActivityTakesThePhotoWithItsOptions() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ActivityController<LauncherActivity> controller = MediaForms.open("Damage photo", "Take a photo of the damage");
        CaptureImageScreen screen = MediaForms.view(controller, CaptureImageScreen.class);
        // below API 21 the app starts CameraActivity (request 0) with the same labels
        Intent start = new Intent(MediaForms.started(controller, 8)).setClassName(controller.get(), CameraActivity.class.getName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, start).setup().get();
        camera.cameraView.surfaceCreated(camera.cameraView.getHolder()); // the preview's surface is there
        // its options: auto focus off
        camera.autoFocusButton.performClick();
        camera.optionsView.plusButton.performClick();
        assertEquals(false, camera.cameraController.autoFocus);
        camera.captureButton.performClick();
        assertEquals(false, shadowOf(camera.cameraController.camera).hasRequestedAutoFocus());
        Start.wait(controller, 500);
        assertTrue(camera.isFinishing());
        ShadowActivity result = shadowOf(camera);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("CaptureTempImage.jpg", result.getResultIntent().getStringExtra("imageData"));
        controller.get().onActivityResult(0, result.getResultCode(), result.getResultIntent());
        MediaForms.until(controller, "Notes on the damage");
    }

    @Test
    public void thePhotoOfTheSystemCameraIsTheAnswer() throws Exception {
        ActivityController<LauncherActivity> controller = MediaForms.menu("Meter photo");
        MainMenuTest.tap(controller, "Meter photo", "Take a photo of the meter");
        CaptureImageScreen screen = MediaForms.view(controller, CaptureImageScreen.class);

        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, MediaForms.started(controller, 6).getAction());
        // the camera app writes its photo where the app asked it to
        Start.photo(controller, "stubs/host/media/photo.png");
        MediaForms.until(controller, "The meter's reading");
        assertArrayEquals(photo, screen.screenModel.getImageBytes());
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsTheAnswer() throws Exception {
        ActivityController<LauncherActivity> controller = MediaForms.open("Photo from gallery", "Pick a photo of the damage");
        CaptureImageScreen screen = MediaForms.view(controller, CaptureImageScreen.class);
        Intent chooser = MediaForms.started(controller, 5);
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Start.photo(controller, "stubs/host/media/photo.png");
        MediaForms.until(controller, "What does the photo show?");
        assertArrayEquals(photo, screen.screenModel.getImageBytes());
    }

    @Test
    public void cancellingTheGalleryAfterAPhotoOfTheSystemCameraKeepsTheScreen() throws Exception {
        ActivityController<LauncherActivity> controller = MediaForms.open("Photo from gallery", "Pick a photo of the damage");
        MediaForms.started(controller, 5);
        // a photo of the system camera app (request 6) leaves the camera flag set
        app.camera3.ClientProxy.getInstance().cameraActivityOpen = true;
        // the user backs out of the picker: no result data
        controller.get().onActivityResult(5, Activity.RESULT_CANCELED, null);
        MediaForms.until(controller, "Pick a photo of the damage");
    }
}
