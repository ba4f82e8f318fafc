package com.quatelin.license;

/**
 * Receives the outcome of an {@link ApplicationLicense} check.
 */
public interface ApplicationLicenseCallback {

    /**
     * Called when the licence has been checked
     * 
     * @param code The status code of the check
     * @param permissions The permissions granted, or null
     */
    public void onValidation(int code, int[] permissions);

    /**
     * Called when the licence could not be checked
     * 
     * @param number The error number
     * @param message The error message, or null
     */
    public void onError(int number, String message);
}
