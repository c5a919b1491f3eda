/*
 * Answers two questions about the phone's current ringer mode through AudioManager, fetching the
 * service again on every call.
 */
package app.connect;

import android.content.Context;
import android.media.AudioManager;

public class RingerState {
    public Context context;

    public RingerState(Context context) {
        this.context = context;
    }

    public boolean isRingerNormal() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * In vibrate mode neither this check nor isRingerNormal returns true.
     */
    public boolean isSilent() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }
}
