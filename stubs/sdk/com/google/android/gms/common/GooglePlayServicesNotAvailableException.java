// Stand-in for Google Play Services: thrown when Play Services is missing or not usable.
package com.google.android.gms.common;

/**
 * Carries no error code, unlike Play Services' class.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
