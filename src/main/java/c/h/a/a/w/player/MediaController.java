/*
 * Declares hiding, showing, seeking, enabling and attaching an Android MediaPlayerControl for a
 * playback controller.
 */
package c.h.a.a.w.player;

import android.widget.MediaController.MediaPlayerControl;

public interface MediaController {
    void hide();

    void show();

    void seekTo(int value);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaPlayerControl multimediaPlayer);
}
