package com.renmelio.acquiring.handler.callbacks;

/**
 * Receives the outcome of the licence request.
 */
public interface GetLicenseCallback {

	void onReceiveLicenseSuccessfull(String license);

	void onReceiveLicenseError(String errorValue, String errorCode, String errorSource);
}
