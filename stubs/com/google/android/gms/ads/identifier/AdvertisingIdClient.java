// Stand-in for the advertising-id client of Google Play services (not served here).
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/** The id is made from the device id, so it stays the same on one device. Blocking, as the real one. */
public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new Info(UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString());
    }

    public static class Info {
        private final String mId;

        public Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
