// Stand-in for the Google Mobile Ads SDK, an ad service that can't be had here: only the members
// the app calls. Ads never fill.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
