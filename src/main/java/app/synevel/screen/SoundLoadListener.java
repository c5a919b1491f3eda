/*
 * Receives sound pool load-complete events; its constructor and callback both do nothing.
 */
package app.synevel.screen;

import android.media.SoundPool;

public class SoundLoadListener implements SoundPool.OnLoadCompleteListener {

	public SoundLoadListener(DeviceSettings owner) {
		
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		
	}
	
}
