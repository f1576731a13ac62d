// Stand-in for the maker's yourelinkapplication library's YELOnAdMobInterstitial: plain stand-in,
// no library is served here. The full-screen callbacks of an interstitial ad.
package com.zalratra.yourelinkapplication.interfaces;

import com.google.android.gms.ads.AdError;

public interface YELOnAdMobInterstitial {
    void onAdDismissedFullScreenContent();

    void onAdFailedToShowFullScreenContent(AdError adError);

    void onAdShowedFullScreenContent();
}
