// Stand-in for the Facebook SDK (a sign-in and app-events service that can't be had here): only
// the members this app calls. The account comes from what the login screen returns.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

/** A deferred link given with setDeferredLink is answered once, to the first fetch after it. */
public class AppLinkData {
    private static Uri sDeferredLink;
    private final Uri mTargetUri;

    private AppLinkData(Uri targetUri) {
        mTargetUri = targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void setDeferredLink(Uri link) {
        sDeferredLink = link;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        Uri link = sDeferredLink;
        sDeferredLink = null;
        handler.onDeferredAppLinkDataFetched(link == null ? null : new AppLinkData(link));
    }

    public Uri getTargetUri() {
        return mTargetUri;
    }
}
