// Stand-in for Google Mobile Ads' LoadAdError: plain stand-in, no library is served here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
