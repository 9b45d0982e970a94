// Stand-in for Google Play Services: thrown when Play Services needs an action of the user.
package com.google.android.gms.common;

/**
 * Carries no status code or Intent, unlike Play Services' class.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
