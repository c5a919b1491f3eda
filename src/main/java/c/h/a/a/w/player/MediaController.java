package c.h.a.a.w.player;

/**
 * Hides, shows, seeks and enables controls bound to a MediaPlayerControl.
 */
public interface MediaController {
    void hide();

    void show();

    void seekTo(int value);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaPlayerControl multimediaPlayer);
}
