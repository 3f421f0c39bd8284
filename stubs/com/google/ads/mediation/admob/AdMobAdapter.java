// Stand-in for the AdMob SDK (an ad service, not served here): only the members this app calls.
package com.google.ads.mediation.admob;

/** Key class for the AdMob network extras of an ad request. */
public class AdMobAdapter {
}
