// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): an ad that a listener hears from.
package com.facebook.ads;

/**
 * Empty here, while the Audience Network's Ad declares methods such as destroy() and
 * getPlacementId().
 */
public interface Ad {
}
