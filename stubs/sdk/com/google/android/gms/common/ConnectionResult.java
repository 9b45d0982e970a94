// Stand-in for Google Play Services (a host app on the phone, not rebuilt): the result codes.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
