// Stand-in for the ads SDK's AdRequest (ads are a service that is not reachable here).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
