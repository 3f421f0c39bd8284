// Stand-in for the AdMob SDK (an ad service, not served here): only the members this app calls.
package com.google.android.gms.ads;

public class ResponseInfo {
}
