// Stand-in for Google Mobile Ads' InterstitialAd: plain stand-in, no library is served here.
// Only a type: no ad ever loads, so no instance is made.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
