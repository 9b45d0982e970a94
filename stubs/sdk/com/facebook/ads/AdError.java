// Stand-in for the Facebook Audience Network SDK: the error handed to AdListener.onError, with its message.
package com.facebook.ads;

/**
 * Holds only a message here; the Audience Network's AdError also carries an error code.
 */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
