// Stand-in for Crashlytics' CrashlyticsCore (absent here): nothing is reported, so there is nothing to disable.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public static class Builder {
        /**
         * Flag ignored, unlike the real builder.
         */
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
