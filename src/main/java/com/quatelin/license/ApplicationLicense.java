package com.quatelin.license;

/**
 * A licence check of the application.
 */
public interface ApplicationLicense {

    /**
     * Validates the licence, reporting the outcome to the callback
     * 
     * @param callback Receives the validation result or the error
     */
    public void validate(ApplicationLicenseCallback callback);
}
