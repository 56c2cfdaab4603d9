// Stand-in for the EU consent library (a consent service that is not reachable here). Without the
// service the user's location is unknown, so checkConsent answers true at once.
package com.ayoubfletcher.consentsdk;

import android.content.Context;

public class ConsentSDK {

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public void checkConsent(ConsentCallback callback) {
        callback.onResult(true);
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String url) {
            return this;
        }

        public Builder addPublisherId(String publisher_id) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK();
        }
    }
}
