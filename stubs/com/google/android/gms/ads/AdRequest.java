// Stand-in for Google Mobile Ads' AdRequest: an empty request made with AdRequest.Builder().build().
package com.google.android.gms.ads;

public class AdRequest {

    protected AdRequest(Builder builder) {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
