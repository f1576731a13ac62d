// Stand-in for Google Mobile Ads' AdError: plain stand-in, no library is served here.
package com.google.android.gms.ads;

public class AdError {
    private final int mCode;
    private final String mMessage;
    private final String mDomain;

    public AdError(int code, String message, String domain) {
        mCode = code;
        mMessage = message;
        mDomain = domain;
    }

    public String getMessage() {
        return mMessage;
    }
}
