package com.zenlaro.client.android.muve.street.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.ArrayList;
import java.util.List;

import app.camera3.SplashActivity;
import app.connect.DefaultServiceRegistry;
import app.connect.ServiceRegistry;
import app.connect.SplashScreenConfig;
import app.screen.base.ContentViewFactory;
import app.screen.base.DefaultContentViewFactory;
import app.session.engine.RequestConfig;

/**
 * The app's launcher: the splash activity with the default service registry and view factory.
 */
public class LauncherActivity extends SplashActivity {

    /** The bytes of the app's first signing certificate, or none when the package has none. */
    @Override
    public List<Byte> loadSignatureBytes(Context context) {
        List<Byte> bytes = new ArrayList<>();
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                for (byte b : signatures[0].toByteArray()) {
                    bytes.add(b);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no signature: the list stays empty
        }
        return bytes;
    }

    @Override
    public ServiceRegistry createCore(SplashScreenConfig imageController, RequestConfig settings) {
        return new DefaultServiceRegistry(imageController, settings);
    }

    @Override
    public ContentViewFactory createController() {
        return new DefaultContentViewFactory();
    }

    @Override
    public void onPhaseChange(int i) {
    }
}
