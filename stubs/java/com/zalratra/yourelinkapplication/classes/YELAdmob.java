// Stand-in for the maker's yourelinkapplication library's YELAdmob (the ads controller): plain
// stand-in, no ad service is served here. No ad ever loads: loading reports failure and showing
// reports that the ad failed to show, so callers go on at once.
package com.zalratra.yourelinkapplication.classes;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.zalratra.yourelinkapplication.interfaces.YELOnAdMobInterstitial;

public class YELAdmob {
    private static final String DOMAIN = "com.google.android.gms.ads";

    public interface InterstitialCallBack {
        void onAdLoaded(InterstitialAd interstitialAd);

        void onAdFailedToLoad(LoadAdError loadAdError);
    }

    public YELAdmob(Context context) {
    }

    public void InitialiseInterstitial(Activity activity, String adUnitId, InterstitialCallBack callBack) {
        callBack.onAdFailedToLoad(new LoadAdError(3, "No ad to show.", DOMAIN));
    }

    public void ShowInterstitial(Activity activity, YELOnAdMobInterstitial callBack) {
        callBack.onAdFailedToShowFullScreenContent(new AdError(1, "The ad is not ready.", DOMAIN));
    }
}
