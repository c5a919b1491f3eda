/*
 * Sizes the SSL dialog window to the shorter screen side, with wrapped height, and then shows it.
 */
package app.ssl.dialog;

import android.content.Context;
import android.view.Display;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

public class DialogWidthFitter implements Runnable{
	
	public final SslErrorDialog dialog;
	
	public DialogWidthFitter(SslErrorDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void run() {
		Display display = ((WindowManager) dialog.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// On a 1080x1920 portrait screen the width stays 1080; on 1920x1080 landscape it becomes
		// 1080.
		if(width >= height)
			width = height;
		dialog.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

}
