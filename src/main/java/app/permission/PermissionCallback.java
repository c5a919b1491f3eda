package app.permission;

/**
 * Told once how a permission request ended.
 */
public interface PermissionCallback {

    /** All asked permissions are granted. */
    public void onGranted();

    /** At least one permission was refused; the refused ones are passed. */
    public void onDenied(String[] permissions);
}
