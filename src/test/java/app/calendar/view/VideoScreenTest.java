package app.calendar.view;

import android.media.MediaPlayer;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video screen (type 31): a video that the form links by URL is downloaded, then played; one
 * that the sync stored as a document plays from its file reference (answer type 41); the screen
 * listens to its player, which tells it when the video is prepared and when it fails.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void aLinkedVideoIsDownloadedAndPlays() throws Exception {
        ActivityController<LauncherActivity> controller = MediaForms.open("Safety video", "Watch the safety video");
        VideoScreenView screen = MediaForms.view(controller, VideoScreenView.class);
        for (int i = 0; i < 20 && screen.videoView == null; i++) {
            Start.wait(controller, 500);
        }
        assertNotNull(Start.shown(controller).toString(), screen.videoView);
        String played = shadowOf(screen.videoView).getVideoURIString();
        assertArrayEquals(Files.readAllBytes(new File("stubs/host/media/clip.mp4").toPath()),
                Files.readAllBytes(new File(played.replace("file://", "")).toPath()));
        assertEquals(ShadowVideoView.START, shadowOf(screen.videoView).getCurrentVideoState());
    }

    @Test
    public void aStoredDocumentPlaysByItsFileReference() throws Exception {
        ActivityController<LauncherActivity> controller = MediaForms.open("Stored video", "Watch the stored video", "Media rounds");
        VideoScreenView screen = MediaForms.view(controller, VideoScreenView.class);
        assertNotNull(Start.shown(controller).toString(), screen.videoView);
        File played = new File(shadowOf(screen.videoView).getVideoURIString());
        assertEquals(new File(controller.get().getFilesDir(), "docdata/P514/clip.mp4").getCanonicalFile(), played.getCanonicalFile());
        assertArrayEquals(Files.readAllBytes(new File("stubs/host/media/clip.mp4").toPath()), Files.readAllBytes(played.toPath()));
        assertEquals(ShadowVideoView.START, shadowOf(screen.videoView).getCurrentVideoState());
    }

    @Test
    public void thePlayerTellsTheScreenThatItIsPreparedAndThatItFailed() throws Exception {
        ActivityController<LauncherActivity> controller = MediaForms.open("Stored video", "Watch the stored video", "Media rounds");
        VideoScreenView screen = MediaForms.view(controller, VideoScreenView.class);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip"), new ShadowMediaPlayer.MediaInfo());
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("clip");
        player.prepare();
        // prepared: the view learns the size, then the screen starts the video
        shadowOf(screen.videoView).getOnPreparedListener().onPrepared(player);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // the player fails: the screen shows the app's message in place of the video
        shadowOf(screen.videoView).getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        MediaForms.until(controller, "The video cannot be played.");
    }
}
