// Stand-in for the device's maps add-on library (system library "com.google.android.maps"), which
// can't be had: the app only probes that its MapActivity class loads before it offers the map.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
}
