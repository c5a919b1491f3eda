/*
 * Declares an empty marker interface with no members.
 */
package app.license;

public interface LicenseInfo {
}
