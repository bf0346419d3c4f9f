// Stand-in for the ads SDK's AdRequest (not served by any registry here): the app's calls only.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
