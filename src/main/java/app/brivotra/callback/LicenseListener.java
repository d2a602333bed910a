package app.brivotra.callback;

/**
 * Marks the screen a license list hands a chosen license to (MYPSActivate).
 */
public interface LicenseListener {
}
