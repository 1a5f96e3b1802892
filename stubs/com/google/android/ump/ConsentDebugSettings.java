// Stand-in for Google's User Messaging Platform (ConsentDebugSettings): test devices of a consent request.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {

    private ConsentDebugSettings() {}

    public static class Builder {

        public Builder(Context context) {}

        public Builder addTestDeviceHashedId(String hashedDeviceId) {
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
