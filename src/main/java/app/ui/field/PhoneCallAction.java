/*
 * A Runnable that asks for the CALL_PHONE runtime permission and, once it is granted, starts an
 * ACTION_VIEW intent for a tel: URI built from the stored number. A denial becomes a coded
 * exception that is reported to the activity's engine when one exists. The text field passed to
 * the constructor is not kept.
 */
package app.ui.field;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.camera3.ClientProxy;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.error.CodedException;
import app.session.engine.StartupDelegate;

import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;

public class PhoneCallAction implements Runnable {

    public final String phoneNumber;

    public PhoneCallAction(TextItemEditText counter, String number) {
		this.phoneNumber = number;
    }

    @Override
    public void run() {
		// The request and both callbacks fetch the activity from ClientProxy at the moment each
		// one runs.
		PermissionHelper.request(new String[] {Manifest.permission.CALL_PHONE}, ClientProxy.getInstance().activity, null, new PermissionCallback() {
            @Override
            public void onDenied(String[] permissions) {
        		CodedException e = new CodedException((short) 283, "Cannot execute input field action for phone call since the user did not grant the required runtime permission.");
        		StartupDelegate engine = ClientProxy.getInstance().activity.getEngine();
        		if (engine != null) {
        			engine.reportException(e);
        		}
            }

            @Override
            public void onGranted() {
                try {
        			Intent intent = new Intent(Intent.ACTION_VIEW);
        			// The number is appended as it stands, so 5551234 becomes tel:5551234.
        			intent.setData(Uri.parse("tel:" + PhoneCallAction.this.phoneNumber));
        			ClientProxy.getInstance().activity.startActivity(intent);
        		} catch (ActivityNotFoundException e) {
        			// No activity available to place the call
        		}
            }
        });
    }
}
