package app.camera3.options;

/**
 * Process-wide mode of the app, read by the splash activity when it is created and resumed.
 * 0 is the normal mode.
 */
public final class AppFlags {
   public static int mode = 0;

   private AppFlags() {
   }
}
