// Stand-in for Google Mobile Ads, which no registry here serves. An ad service is not rebuilt:
// nothing is loaded or shown, only the members the app calls exist.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new object comes back on every call, unlike the library, which hands out one shared
        // instance.
        return new RewardedVideoAd();
    }
}
