package c.h.a.a.w.player;

import android.content.DialogInterface;
import android.media.MediaPlayer;

/**
 * Dialog click listener that calls the given {@link MediaPlayer.OnCompletionListener} when
 * the hosting dialog is clicked.
 */
public final class CompletionClickListener implements DialogInterface.OnClickListener {
    /** The host completion listener. */
    public final MediaPlayer.OnCompletionListener completionListener;

    /** The host media player. */
    public final MediaPlayer player;

    /**
     * Creates a new completion click listener that is bound to a media player
     * and its completion listener.
     * @param listener the completion listener to call
     * @param player the media player to give to the completion listener
     */
    public CompletionClickListener(final MediaPlayer.OnCompletionListener listener, final MediaPlayer player) {
        this.completionListener = listener;
        this.player = player;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // A null listener makes every click a no-op. Dialog and button index are ignored, so any
        // button of the dialog reports completion for the stored player.
        if (this.completionListener != null) {
            this.completionListener.onCompletion(this.player);
        }
    }

}
