// Stand-in for the CaltaNix SDK (an account and analytics service that can't be had here):
// only the members this app calls. It records what it was sent so a run or a test can read it back.
package com.caltanix.sdk;

public class CGSettings {
    public enum PlatformType {
        android
    }

    public final PlatformType platformType;

    private CGSettings(PlatformType platformType) {
        this.platformType = platformType;
    }

    public static class Build {
        private PlatformType mPlatformType;

        public Build setPlatformType(PlatformType platformType) {
            mPlatformType = platformType;
            return this;
        }

        public CGSettings builder() {
            return new CGSettings(mPlatformType);
        }
    }
}
